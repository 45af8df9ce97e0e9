package bravarix;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Hides the dock item that holds the focus.
 */
public final class HideFocusedAction extends Action {
    private DockManager manager;

    public HideFocusedAction(@NotNull DockManager manager) {
        this.manager = manager;
    }

    /**
     * Static, so the default keys are bound on the builder without an action instance.
     */
    public static void bindDefaultKeys(@NotNull BindingBuilder binding) {
        // The Ctrl+Shift+F4 binding; the two trailing zeros bind nothing on macOS.
        binding.withKeys(SWT.CTRL | SWT.SHIFT, SWT.F4, 0, 0);
    }

    @Override
    protected void execute() {
        // Hide the focused item
        manager.hideFocused();
    }
}
