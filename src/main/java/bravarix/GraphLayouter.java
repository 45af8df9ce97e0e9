/*
 * Runs one layout pass. It builds a LayoutGraph from the heads, copies the input elements into
 * LayoutItems, lets GraphLayoutEngine lay them out and returns a new list of the resulting display
 * elements.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GraphLayouter
{

    public static List layout(List elements, LayoutBackend backend, LayoutState graphState, Set layoutHeads)
    {
        LayoutGraph graph = new LayoutGraph(layoutHeads);
        GraphLayoutEngine layouter = new GraphLayoutEngine(graph, graphState, backend);

        LayoutItems items = new LayoutItems(graph);
        items.setElements(new ArrayList<>(elements));

        layouter.layout(items);

        return new ArrayList<>(items.getDisplayElements());
    }
}
