/*
 * Renders the Accelerator column of the shortcut table, showing each entry's current accelerator
 * text.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AcceleratorColumn extends ColumnLabelProvider<AcceleratorEntry> {
    final AcceleratorsPanel panel;

    AcceleratorColumn(final AcceleratorsPanel panel, final String headerText) {
        super(headerText);
        this.panel = panel;
    }

    @Override
    public @Nullable String getText(final @NotNull AcceleratorEntry entry) {
        // A null accelerator yields null text, so a row with no binding shows an empty cell.
        final Accelerator accelerator = entry.getAccelerator();
        return accelerator != null ? accelerator.getText() : null;
    }
}
