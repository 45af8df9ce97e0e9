/*
 * Maps a graph row and pointer position to a link id, or null when there is none.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface LinkProvider
{
    public Object getLinkId(GraphItem item, int x, int y, MenuContext menuContext, @NotNull CommitGraphPanel graph, @NotNull ItemClickHandler clickHandler, int subItemIndex);
}
