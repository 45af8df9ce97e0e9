/*
 * Callback for clicks on graph items. noOp returns a fresh handler that ignores them.
 */
package bravarix;

public interface ItemClickHandler
{
    public void onItemClicked(GraphItem item, boolean controlPressed);

    public static ItemClickHandler noOp()
    {
        return new NoOpItemClickHandler();
    }

}
