/*
 * Lets a RowRenderer that handles only commit rows draw a graph that mixes commit rows with other
 * items. Layout and painting filter or split the rows, so the delegate only ever sees CommitRow
 * lists wrapped in CommitRowList, while non-commit rows are painted one at a time through the
 * CellRenderer. Row text and single-row painting are routed by item type in the same way.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class GraphPainterAdapter implements GraphRenderer {

    final RowRenderer delegate;
    final CellRenderer rowRenderer;
    final BlameController owner;

    GraphPainterAdapter(BlameController owner, RowRenderer delegate, CellRenderer rowRenderer) {
        this.owner = owner;
        this.delegate = delegate;
        this.rowRenderer = rowRenderer;
    }

    @Override
    public int layoutColumns(GraphRowModel rows, int width, int height, boolean showRefs, GC gc, Display display, Event event) {

        List<CommitRow> list = new ArrayList<>();
        int start = rows.getStart();
        int end = rows.getEnd();
        // Non-commit rows are dropped, so the delegate lays out columns for the commit rows alone.
        for (int i = start; i <= end; i++) {
            GraphItem row = rows.getRow(i);
            if (row instanceof CommitRow)
                list.add((CommitRow)row);
        }

        return delegate.layoutColumns(new CommitRowList(list), width, height, showRefs, gc, display, event);
    }

    @Override
    public void paintGraph(List<GraphItem> rows, GraphRowModel rowModel, Set<GraphItem> selectedItems, int start, int width, int height, int rowHeight, boolean focused, boolean showRefs, Color text, Color secondaryText, Color selectedText, Color selectionBackground, Color background, Color line, GC gc, Display display, Event event) {

        List<CommitRow> batch = new ArrayList<>();
        Set<CommitRow> selection = new HashSet<>();
        // fromY is the row index where the current run of commit rows begins; it moves past each
        // non-commit row.
        int fromY = start;
        for (int i = 0; i < rows.size(); i++) {
            GraphItem node = rows.get(i);
            // A non-commit row ends the current run: the pending commits are painted first, then
            // this row on its own.
            if (!(node instanceof CommitRow)) {
                if (batch.size() > 0) {
                    paintBatch(batch, selection, fromY, width, height, rowHeight, focused, showRefs, text, secondaryText, selectedText, selectionBackground, background, line, gc, display, event);
                    batch.clear();
                    selection.clear();
                }
                // Example: rows commit, commit, label, commit with start 5 paint a batch at row 5,
                // the label at row 7, and the last commit as a batch from row 8.
                int y = i + start;
                Color cell = GraphCellFactory.createCells(
                        0, width, y * rowHeight, Collections.<GraphItem>singletonList(node),
                        selectedItems, y,
                        height, rowHeight,
                        selectionBackground, background, line, gc, 0, 0,
                        delegate.getStyles())[0];

                // The first entry returned by createCells becomes this row's background.
                gc.setBackground(cell);
                gc.setForeground(selectedItems.contains(node) ? selectedText : text);
                // Saving the font and restoring it in finally keeps whatever font is set during
                // paintCell from carrying over to later rows, even if paintCell throws.
                Font orgFont = gc.getFont();
                try {
                    rowRenderer.paintCell(node, 3, y * rowHeight, width, false, event);
                } finally {
                    gc.setFont(orgFont);
                }
                fromY = y + 1;
            } else {
                CommitRow commitRow = (CommitRow) node;
                batch.add(commitRow);
                if (selectedItems.contains(node)) {
                    selection.add(commitRow);
                }
            }
        }
        // Flushes the trailing run; this call happens even when the run is empty.
        paintBatch(batch, selection, fromY, width, height, rowHeight, focused, showRefs, text, secondaryText, selectedText, selectionBackground, background, line, gc, display, event);
    }

    private void paintBatch(List<CommitRow> items, Set<CommitRow> selectedItems, int start, int width, int height, int rowHeight, boolean focused, boolean showRefs, Color text, Color secondaryText, Color selectedText, Color selectionBackground, Color background, Color line, GC gc, Display display, Event event) {
        delegate.paintGraph(items, new CommitRowList(items), selectedItems, start, width, height, rowHeight, focused, showRefs, text, secondaryText, selectedText, selectionBackground, background, line, gc, display, event);
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void paintRow(@NotNull GraphItem node, int y, @NotNull PaintArea ctx, @NotNull PaintMode overlay) {
        // Non-commit rows are not painted by this path.
        if (node instanceof CommitRow) {
            delegate.paintRow((CommitRow)node, y, ctx, overlay);
        }
    }

    @Override
    public void appendRowText(@NotNull GraphItem node, StringBuilder s) {
        if (node instanceof CommitRow) {
            delegate .appendRowText((CommitRow) node, s);
        } else if (node instanceof LabelItem) {
            // Label rows contribute their ref name; other non-commit rows add nothing.
            s.append(((LabelItem)node).getLabel().getRef().getName());
        }
    }
}
