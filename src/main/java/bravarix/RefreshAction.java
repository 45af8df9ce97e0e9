/*
 * Table action that asks the panel's accelerator field to refresh itself.
 */
package bravarix;

class RefreshAction extends Action {
    final AcceleratorsPanel panel;

    RefreshAction(final AcceleratorsPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.field.refresh();
    }
}
