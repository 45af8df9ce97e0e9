package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Listens for items being closed.
 */
public interface ItemCloseListener {
    /**
     * Fired when the user closes an item.
     *
     * @param info docking item
     */
    void onClose(@NotNull DockItemInfo info);
}
