/*
 * Restores each selected row to its default accelerator from the panel's default source, enabled
 * when at least one row is selected.
 */
package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ResetAction extends ActionButtonAction<AcceleratorSelection> {
    final AcceleratorsPanel panel;

    ResetAction(final AcceleratorsPanel panel, final AcceleratorSelection selection) {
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
        for (AcceleratorEntry entry : entries) {
            final ActionId actionId = entry.getActionId();
            // A null default clears the row; like Clear, Reset runs no conflict check, so the
            // restored value may match another row.
            entry.setAccelerator(panel.defaultSource.getDefault(actionId));
        }

        panel.table.update(entries, entries);
    }
}
