/*
 * Click handler that ignores every click, returned by ItemClickHandler.noOp.
 */
package bravarix;

class NoOpItemClickHandler implements ItemClickHandler
{

    @Override
    public void onItemClicked(GraphItem item, boolean controlPressed)
    {
        // ignore
    }
}
