/*
 * Renders the Menu Item column, whose text is the entry's fixed label, the same text the filter
 * matches and conflict messages name.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class MenuItemColumn extends ColumnLabelProvider<AcceleratorEntry> {
    final AcceleratorsPanel panel;

    MenuItemColumn(final AcceleratorsPanel panel, final String headerText) {
        super(headerText);
        this.panel = panel;
    }

    @Override
    public String getText(final @NotNull AcceleratorEntry entry) {
        return entry.getLabel();
    }
}
