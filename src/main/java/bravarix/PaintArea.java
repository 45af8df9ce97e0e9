package bravarix;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * Where one row is painted: the GC and the row's bounds in it.
 */
public final class PaintArea {
	public final GC gc;
	/**
	 * The Rectangle is held as passed.
	 */
	public final Rectangle bounds;

	public PaintArea(@NotNull GC gc, @NotNull Rectangle bounds) {
		this.gc = gc;
		this.bounds = bounds;
	}
}
