package bravarix;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Hides the dock item that holds the focus.
 */
public final class ActivateAction extends Action {
    private DockManager manager;

    public ActivateAction(@NotNull DockManager manager) {
        this.manager = manager;
    }

    public static void populateMenu(@NotNull BindingBuilder menu) {
        // The Ctrl+Shift+F4 binding; the two trailing zeros give no further key.
        menu.withKeys(SWT.CTRL | SWT.SHIFT, SWT.F4, 0, 0);
    }

    @Override
    protected void execute() {
        // Hide the focused item
        manager.toggleActive();
    }
}
