/*
 * Removes the accelerator from every selected row, enabled whenever at least one row is selected.
 */
package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ClearAction extends ActionButtonAction<AcceleratorSelection> {
    final AcceleratorsPanel panel;

    ClearAction(final AcceleratorsPanel panel, final AcceleratorSelection selection) {
        super(selection);
        this.panel = panel;
    }

    @Override
    protected boolean isEnabled(final @NotNull AcceleratorSelection selection) {
        return super.isEnabled(selection) && selection.getEntries().size() >= 1;
    }

    @Override
    protected void run(final @NotNull AcceleratorSelection selection) {
        final Set<AcceleratorEntry> entries = selection.getEntries();
        // No conflict check is run, since a null accelerator cannot collide; the same set is
        // passed as both arguments of table.update.
        for (AcceleratorEntry entry : entries) {
            entry.setAccelerator(null);
        }

        panel.table.update(entries, entries);
    }
}
