/*
 * Backs GraphRowModel with the list and the first and last indexes that
 * CommitGraphPanel.prepareRows receives.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Row model over the visible rows (including start / end).
 */
class GraphRowsView implements GraphRowModel
{
    final CommitGraphPanel graph;
    final int start;
    final int end;
    final List rows;

    GraphRowsView(CommitGraphPanel graph, int start, int end, List rows)
    {
        this.graph = graph;
        this.start = start;
        this.end = end;
        this.rows = rows;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getEnd() {
        return end;
    }

    @Override
    public int getRowCount() {
        // Counts the list, not end minus start.
        return rows.size();
    }

    @Override
    public @Nullable GraphItem getRow(int index) {
        // Indexes the stored list directly, and an element that is not a GraphItem throws
        // ClassCastException.
        return (GraphItem) rows.get(index);
    }

}
