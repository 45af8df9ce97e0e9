/*
 * Rendering contract that CommitGraphPanel delegates to. layoutColumns lays out the visible rows
 * and returns the left inset used for hit testing, and paintGraph draws the rows with that same
 * row model. paintRow paints a single item, and appendRowText builds clipboard text.
 */
package bravarix;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public interface GraphRenderer
{
    public int layoutColumns(GraphRowModel rows, int w, int h, boolean showRefs, GC gc, Display display, Event event);

    public void paintGraph(List<GraphItem> displayElements, GraphRowModel rows, Set<GraphItem> selectedIndexes, int start, int width, int height, int rowHeight, boolean focused, boolean showRefs, Color text, Color secondaryText, Color selectedText, Color selectionBackground, Color background, Color line, GC gc, Display display, Event event);

    public void reset();

    public void paintRow(@NotNull GraphItem item, int index, @NotNull PaintArea area, @NotNull PaintMode damage);

    public void appendRowText(@NotNull GraphItem rowEntry, StringBuilder out);

}
