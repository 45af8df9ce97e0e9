package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * One dock item in the layout: its id, whether it is shown (pinned) and its last width (x) and height (y).
 */
public final class LayoutLeaf {
    private final String id;
    private LayoutItem item;
    private boolean pinned;
    /**
     * Package-visible so the layout code can write the last sizes without going through the
     * setters.
     */
    int x;
    int y;

    LayoutLeaf(@NotNull String id, @NotNull LayoutItem item, int x, int y, boolean pinned) {
        this.id = id;
        this.item = item;
        this.x = x;
        this.y = y;
        this.pinned = pinned;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the tab group holding this leaf
     */
    public LayoutItem getItem() {
        return item;
    }

    /**
     * @return the innermost layout path holding this leaf, i.e. its tab group
     */
    public LayoutPath parent() {
        // Returns the same object as getItem: a leaf's innermost path is always its tab group.
        return item;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Moves this leaf to the end of the given tab group.
     */
    void moveTo(@NotNull LayoutItem target) {
        // The leaf leaves the old group before item changes. If target is the same group, the leaf
        // ends up last in it.
        item.leaves.remove(this);
        item = target;
        target.leaves.add(this);
    }
}
