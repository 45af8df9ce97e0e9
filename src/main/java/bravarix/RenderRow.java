package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The rows a renderer measures before it paints them.
 */
public final class RenderRow {
	/**
	 * Held as given; getRows returns this same model.
	 */
	private final GraphRowModel rows;

	public RenderRow(@NotNull GraphRowModel rows) {
		this.rows = rows;
	}

	@NotNull
	public GraphRowModel getRows() {
		return rows;
	}
}
