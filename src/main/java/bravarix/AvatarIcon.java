/*
 * Immutable holder of an image, the lowercase email it was requested for (or null), and an
 * optional link to a larger avatar.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.Nullable;

public final class AvatarIcon {
	
	public final Image image;
	/*package*/ final @Nullable String email;
	public final @Nullable String url;
	
	/*package*/ AvatarIcon(final Image image, final @Nullable String email, final @Nullable String url) {
		this.image = image;
		this.email = email;
		this.url = url;
	}

}
