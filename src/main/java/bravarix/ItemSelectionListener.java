package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Listens for items being closed.
 */
public interface ItemSelectionListener {
    /**
     * Fired when the user closes an item.
     *
     * @param control docking control
     */
    void onSelect(@NotNull DockItemInfo control);
}
