/*
 * Button action that assigns the field's accelerator to the selected row through
 * AcceleratorsPanel.assign, enabled only for exactly one selected row and a non-null accelerator
 * cached from the field.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class AssignAction extends ActionButtonAction<AcceleratorSelection> {
    final AcceleratorsPanel panel;

    AssignAction(final AcceleratorsPanel panel, final AcceleratorSelection selection) {
        super(selection);
        this.panel = panel;
    }

    @Override
    protected boolean isEnabled(final @NotNull AcceleratorSelection selection) {
        return super.isEnabled(selection) &&
                selection.getEntries().size() == 1 && selection.getAccelerator() != null;
    }

    @Override
    protected void run(final @NotNull AcceleratorSelection selection) {
        panel.assign(selection.getEntries());
    }
}
