/*
 * Maps graph cell coordinates to pixel points relative to one commit's row, using a fixed row
 * height and column width plus an origin.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;

public class GraphCellLayout
{
    private final GraphCommit commit;
    private final int rowHeight;
    private final int columnWidth;
    private final int originX;
    private final int originY;
    
    public GraphCellLayout(
        GraphCommit commit,
        int lineHeight,
        int columnWidth,
        int originX,
        int originY)
    {
        this.commit = commit;
        rowHeight = lineHeight;
        this.columnWidth = columnWidth;
        this.originX = originX;
        this.originY = originY;
    }
    
    /**
     * Example: rowHeight 18, commit row 5, row 7, vertical offset 1, columnWidth 10, column 2
     * gives y = originY + 36 + 6 and x = originX + 5 + 20, the column's center.
     */
    public Point toPoint(int row, int column, CellPosition position)
    {
        int rowOffset = (row - commit.getRow()) * rowHeight;
        // the position's vertical offset is measured in thirds of a row
        int offset = rowOffset + (int)((double)rowHeight * ((double)position.getVerticalOffset() / 3D));
        int x = columnWidth / 2 + column * columnWidth;
        return new Point(originX + x, originY + offset);
    }
    
    public int getRowHeight()
    {
        return rowHeight;
    }
}
