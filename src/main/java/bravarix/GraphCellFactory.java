package bravarix;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the background cells of graph rows that are not commits.
 */
final class GraphCellFactory {
	private GraphCellFactory() {
	}

	/**
	 * Fills one cell per item, from the top down, in the selection background or the background, with a line at
	 * its bottom; returns the background of each.
	 */
	@NotNull
	static Color[] createCells(int column, int width, int top, @NotNull List<GraphItem> items, @NotNull Set<GraphItem> selected,
			int rowIndex, int height, int rowHeight, @NotNull Color selectionBackground, @NotNull Color background, @NotNull Color line,
			@NotNull GC gc, int dx, int dy, @NotNull RefColorProvider styles) {
		final Color[] cells = new Color[items.size()];
		for (int i = 0; i < cells.length; i++) {
			// Whether a cell is selected depends on its item being in the set.
			cells[i] = selected.contains(items.get(i)) ? selectionBackground : background;
			// Cell i starts i rows below top, and dx and dy shift every cell alike.
			final int y = top + dy + i * rowHeight;
			gc.setBackground(cells[i]);
			gc.fillRectangle(dx + column, y, width, rowHeight);
			gc.setForeground(line);
			// The line is drawn on the cell's last pixel row, inside the filled area.
			gc.drawLine(dx + column, y + rowHeight - 1, dx + column + width, y + rowHeight - 1);
		}
		return cells;
	}
}
