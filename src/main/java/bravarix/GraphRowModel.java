/*
 * Read-only view of a range of graph rows, addressed by list position.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public interface GraphRowModel
{
    public int getStart();

    public int getEnd();

    public int getRowCount();

    public @Nullable GraphItem getRow(int index);
}
