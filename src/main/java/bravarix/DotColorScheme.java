/*
 * Chooses graph colors from theme lookups: a fixed default dot color, a distinct dot color for
 * repository items in the selected state, and head or other connector colors and lanes per row.
 * Marker and background colors come from the ColorSource.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DotColorScheme extends AbstractGraphColorScheme {

    @NotNull
    private final ColorSource colorSource;
    private final Color defaultColor;
    private final Color selectedRepoItemDotColor;
    private final Color headConnectorColor;
    private final Color otherConnectorColor;

    public DotColorScheme(@NotNull ColorSource colorSource, @NotNull ThemeColorLookup themeColorLookup) {
        super(themeColorLookup);
        this.colorSource = colorSource;
        // Theme colors are looked up once here, so this instance keeps the values read at
        // construction.
        defaultColor = themeColorLookup.getThemeColor("graph.dot");
        selectedRepoItemDotColor = themeColorLookup.getThemeColor("dg.blame.commit.selected.dot");
        headConnectorColor = themeColorLookup.getThemeColor("graph.connector.head");
        otherConnectorColor = themeColorLookup.getThemeColor("graph.connector.other");
    }

    @Override
    @NotNull
    protected Color getDefaultDotColor(@NotNull GraphCommit node) {
        return defaultColor;
    }

    @Override
    protected Color getDefaultDotColor(@NotNull GraphCommit node, boolean selected) {
        Object item = node.getItem();

        if (!(item instanceof RepoItem)) {
            return super.getDefaultDotColor(node, selected);
        }

        RepoItem repoItem = (RepoItem) item;
        // Repository items that are not selected, and nodes that are not repository items, both
        // fall back to the superclass color for the selected flag.
        if (repoItem.getSelectionState() == SelectionState.selected) {
            return selectedRepoItemDotColor;
        } else {
            return super.getDefaultDotColor(node, selected);
        }
    }

    @Override
    protected void drawRow(GraphRange connector, List<GraphCommit> nodes, boolean active, ColorSink sink) {

        boolean head = false;
        // The row counts as head if any of its nodes is a head commit; the loop stops at the first
        // one found. Every node item is cast to CommitRow.
        for (GraphCommit node : nodes) {
            CommitRow commitRow = (CommitRow) node.getItem();
            if (commitRow.isHead()) {
                head = true;
                break;
            }
        }

        CommitRow target = (CommitRow) connector.getTarget().getItem();
        // Example: a head row whose connector target is also head draws in the head color on lane
        // 0; if either is not head, it uses the other color on lane 1.
        boolean headConnector = head && target.isHead();
        sink.setColor(headConnector ? headConnectorColor : otherConnectorColor);
        sink.setLane(headConnector ? 0 : 1);
    }

    @Override
    public @NotNull Color getMarkerColor(@NotNull ListItem marker) {
        return colorSource.getColorFor(marker);
    }

    @Override
    public @NotNull Color getBackground() {
        return colorSource.getColor();
    }

    @Override
    public @Nullable Color getBackgroundColor(@NotNull GraphCommit node, boolean enabled) {
        return null;
    }
}
