/*
 * Describes one connector in the commit graph. Its type and reversed flag are fixed at
 * construction, while its start cell and target CellPosition can be changed within the package
 * through moveTo.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class GraphConnector
{
    private final ConnectorType type;
    private final boolean reversed;
    private int row;
    private int column;
    private CellPosition target;
    
    GraphConnector(
        @NotNull ConnectorType type,
        int row,
        int column,
        @NotNull CellPosition target,
        boolean reversed)
    {
        this.type = type;
        this.row = row;
        this.column = column;
        this.target = target;
        this.reversed = reversed;
    }
    
    @Override
    public String toString()
    {
        // Yields text such as "CURVE to (4,2," followed by the target's string form and a closing
        // parenthesis.
        return type + " to (" + row + "," + column + "," + target + ")";
    }
    
    public ConnectorType getType()
    {
        return type;
    }
    
    public int getRow()
    {
        return row;
    }
    
    public int getColumn()
    {
        return column;
    }
    
    public CellPosition getTarget()
    {
        return target;
    }
    
    public boolean isReversed()
    {
        return reversed;
    }
    
    /**
     * All three values are replaced together, so the start cell and target always come from the
     * same move.
     */
    void moveTo(int row, int column, @NotNull CellPosition target)
    {
        this.row = row;
        this.column = column;
        this.target = target;
    }
}
