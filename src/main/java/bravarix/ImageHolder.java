package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the image shown for a widget; a subclass says where it is shown.
 */
public abstract class ImageHolder {
	@NotNull
	protected final Control widget;
	@Nullable
	private Image image;

	protected ImageHolder(@NotNull Control widget) {
		this.widget = widget;
	}

	@Nullable
	public Image getImage() {
		return image;
	}

	public void setImage(@Nullable Image image) {
		// The image is kept even when the widget is gone; only showing it is skipped.
		this.image = image;
		refreshImage();
	}

	/**
	 * Shows the held image again, unless the widget is gone.
	 */
	public void refreshImage() {
		if (!widget.isDisposed()) {
			applyImage(image);
		}
	}

	/**
	 * Called only while the widget is not disposed; gets null when no image is held.
	 */
	protected abstract void applyImage(@Nullable Image image);
}
