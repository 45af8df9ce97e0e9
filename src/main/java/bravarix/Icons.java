package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The program's icons. It ships no images, so there are none to show.
 */
public final class Icons {
	/**
	 * The one instance; getIcons always returns it.
	 */
	private static final Icons ICONS = new Icons();

	private Icons() {
	}

	@NotNull
	public static Icons getIcons() {
		return ICONS;
	}
}
