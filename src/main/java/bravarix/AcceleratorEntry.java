/*
 * Holds one table row: a fixed action id and display label, plus a mutable accelerator that the
 * assign, clear, reset and conflict-clearing code rewrites in place before the panel saves.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AcceleratorEntry {
    private final String label;
    @NotNull
    private final ActionId actionId;
    /**
     * Null means the action currently has no binding; it starts as the value resolved when the row
     * was built.
     */
    @Nullable
    private Accelerator accelerator;

    protected AcceleratorEntry(final @NotNull ActionId actionId, final @Nullable Accelerator accelerator,
                               final String label) {
        this.actionId = actionId;
        this.accelerator = accelerator;
        this.label = label;
    }

    protected String getLabel() {
        return label;
    }

    protected @NotNull ActionId getActionId() {
        return actionId;
    }

    protected @Nullable Accelerator getAccelerator() {
        return accelerator;
    }

    protected void setAccelerator(final @Nullable Accelerator accelerator) {
        this.accelerator = accelerator;
    }
}
