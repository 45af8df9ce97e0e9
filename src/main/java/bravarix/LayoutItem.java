package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tab group of the dock layout: its leaves are shown as tabs, one of them selected.
 */
public final class LayoutItem implements LayoutPath {
    private final LayoutNode parent;
    final List<LayoutLeaf> leaves = new ArrayList<>();
    @Nullable
    private String selectedId;

    LayoutItem(@NotNull LayoutNode parent) {
        this.parent = parent;
    }

    /**
     * Adds a tab for the item of the given id, with its width x and height y; it is shown if pinned.
     */
    public LayoutLeaf addLeaf(@NotNull String id, int x, int y, boolean pinned) {
        // The new leaf is not selected; the selected id stays as it was.
        LayoutLeaf leaf = new LayoutLeaf(id, this, x, y, pinned);
        leaves.add(leaf);
        return leaf;
    }

    public LayoutNode getParent() {
        return parent;
    }

    @Override
    public LayoutPath parent() {
        return parent;
    }

    @Nullable
    public String getSelectedId() {
        return selectedId;
    }

    /**
     * Not checked against the leaves; an unknown id selects no shown tab.
     */
    public void setSelected(@Nullable String id) {
        this.selectedId = id;
    }

    /**
     * @param parentVertical whether the size is wanted along the x axis (the parent lays its children side by side)
     * @return the width or height of the shown leaves, 0 if none is shown
     */
    public int getSize(boolean parentVertical) {
        // Only the first pinned leaf counts. For example, with hidden b (x 100) before pinned a (x
        // 200), a vertical parent gets 200.
        for (LayoutLeaf leaf : leaves) {
            if (leaf.isPinned()) {
                return parentVertical ? leaf.x : leaf.y;
            }
        }
        return 0;
    }
}
