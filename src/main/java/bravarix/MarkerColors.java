package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Theme colors are read once at construction, so later theme changes are not picked up.
 */
class MarkerColors implements ColorSource, StyleProvider {

    private final RefColorScheme colors;
    private final Color tagColor;
    private final Color otherBranchColor;

    public MarkerColors(@NotNull RefColorScheme colors, @NotNull ThemeColorLookup themeColorLookup) {
        this.colors = colors;
        // Looked up only here, so these two colors never follow a later theme change.
        tagColor = themeColorLookup.getThemeColor("graph.tag");
        otherBranchColor = themeColorLookup.getThemeColor("graph.branch.other");
    }

    @Override
    public Color getColor() {
        // The default color comes from the scheme, not from a theme color.
        return colors.getColor();
    }

    @Override
    public Color getColorFor(ListItem item) {
        // RefLabel is tested first, so an item that is also a NamedEntry gets the scheme color.
        // Other named entries get the tag color, and everything else the other-branch color.
        if (item instanceof RefLabel) {
            return colors.getColorFor(item);
        } else if (item instanceof NamedEntry) {
            return tagColor;
        } else {
            return otherBranchColor;
        }
    }

    /**
     * Styles come from the scheme alone. The theme colors play no part in them.
     */
    public @NotNull RefStyle styleFor(@NotNull GraphEntry origin) {
        return colors.styleFor(origin);
    }

    @Override
    public @NotNull RefStyle getStyle(@NotNull GraphElement origin) {
        // Callers must pass a GraphEntry; any other key throws ClassCastException.
        return styleFor((GraphEntry)origin);
    }
}
