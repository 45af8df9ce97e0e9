/*
 * Presents a list of commit rows as a GraphRowModel whose indices run from 0 to size-1.
 */
package bravarix;

import java.util.List;

class CommitRowList implements GraphRowModel {

    private final int size;
    private final List<CommitRow> rows;

    public CommitRowList(List<CommitRow> rows) {
        this.rows = rows;
        this.size = rows.size();
    }

    @Override
    public int getStart() {
        return 0;
    }

    @Override
    public int getEnd() {
        // An empty list gives an end of -1, so start-to-end loops run zero times.
        return size-1;
    }

    @Override
    public CommitRow getRow(int i) {
        return rows.get(i);
    }

    @Override
    public int getRowCount() {
        return size;
    }
}
