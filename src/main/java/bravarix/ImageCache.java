package bravarix;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Small colour swatches for table cells, made once per colour until invalidated.
 */
public final class ImageCache {
	private static final int SIZE = 10;

	private final Display display;
	/**
	 * Keyed by RGB value, so equal colours share one swatch.
	 */
	private final Map<RGB, Image> images = new HashMap<>();

	public ImageCache(@NotNull Display display) {
		this.display = display;
	}

	@NotNull
	public Image get(@NotNull RGB rgb) {
		return images.computeIfAbsent(rgb, key -> {
			final Image image = new Image(display, SIZE, SIZE);
			final GC gc = new GC(image);
			gc.setBackground(new Color(key));
			gc.fillRectangle(0, 0, SIZE, SIZE);
			// The GC is disposed before the image is handed out.
			gc.dispose();
			return image;
		});
	}

	/** Disposes the swatches; they are made again on demand. */
	public void invalidate() {
		// Swatches handed out earlier are disposed too; callers must get new ones from get.
		images.values().forEach(Image::dispose);
		images.clear();
	}
}
