/*
 * Handles link events for the controller: the "reset-filter" id clears the view's filter, and
 * every other id is passed to the action registry to run.
 */
package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ResetFilterListener implements LinkListener {

    final BlameController owner;

    ResetFilterListener(BlameController owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(@NotNull String id, @Nullable Object input) {

        if ("reset-filter".equals(id)) {
            owner.view.setFilter(null);
        } else {
            ActionRegistry.invoke(id);
        }
    }

    @Override
    public @Nullable String getValue(@NotNull String id) {
        // No link values or command menus are supplied here.
        return null;
    }

    @Override
    public void onCommand(@NotNull String id, @Nullable Object input, @NotNull MenuBuilder menu, @NotNull Control control) {

    }
}
