package bravarix;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the graph rows that are not commits: the text of their item, with the GC's colours.
 */
public class CellRenderer {
	public void paintCell(@NotNull GraphItem item, int x, int y, int width, boolean clip, @NotNull Event event) {
		if (clip) {
			event.gc.setClipping(x, y, width, event.gc.getFontMetrics().getHeight() + 6);
		}
		event.gc.drawText(String.valueOf(item.getItem()), x, y + 3);
		if (clip) {
			event.gc.setClipping((org.eclipse.swt.graphics.Rectangle) null);
		}
	}
}
