/*
 * Narrows the accelerator table to rows whose label matches the filter text, with the text
 * compiled as a glob pattern.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AcceleratorFilter extends FilterTableAction {
    final AcceleratorsPanel panel;

    AcceleratorFilter(final AcceleratorsPanel panel,
                      final FilterBarFactory filterBar,
                      final TreeTable table,
                      final @Nullable FilterState state) {
        super(filterBar, table, state);
        this.panel = panel;
    }

    @Override
    protected List filter(final List items, final String text, final boolean regex) {
        final NameFilter pattern = Patterns.glob.toPattern(text);
        // Sized to the input because at most every item can match.
        final List<AcceleratorEntry> matching = new ArrayList<>(items.size());
        // Items are scanned in order, so matching rows keep their relative order; each item must
        // be an AcceleratorEntry or the cast throws.
        for (Object object : items) {
            final AcceleratorEntry entry = (AcceleratorEntry)object;
            if (pattern.matches(entry.getLabel())) {
                matching.add(entry);
            }
        }

        return matching;
    }

    @Override
    protected void applyFilter(final @Nullable String text, final boolean visible, final boolean regex,
                               final @NotNull TreeTable table) {
        // The table is refreshed only after the base class has applied the filter, so the redraw
        // sees the new item set.
        super.applyFilter(text, visible, regex, table);
        table.refresh();
    }
}
