package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Creates, copies and searches dock layouts.
 */
public final class LayoutFactory {
    private LayoutFactory() {
    }

    /**
     * @return an empty layout whose root lays its children side by side
     */
    @NotNull
    public static LayoutNode create() {
        // A null parent marks the root. true is vertical, which here means side by side.
        return new LayoutNode(null, true);
    }

    /**
     * Copies the layout without its hidden leaves and without the tab groups and nodes left empty by that.
     */
    @NotNull
    public static LayoutNode copy(@NotNull LayoutNode layout) {
        // The copy's root is always side by side, whatever the source root's orientation.
        LayoutNode copy = create();
        copyChildren(layout, copy);
        return copy;
    }

    private static void copyChildren(LayoutNode from, LayoutNode to) {
        for (Object child : from.children) {
            if (child instanceof LayoutNode) {
                // Added first, then removed if nothing shown stays inside. Since the check follows
                // the recursion, nested empty nodes go as well.
                LayoutNode node = to.addNode(((LayoutNode) child).isVertical());
                copyChildren((LayoutNode) child, node);
                if (node.children.isEmpty()) {
                    to.children.remove(node);
                }
                continue;
            }
            LayoutItem item = (LayoutItem) child;
            // Built with this parent but kept only if a shown leaf lands in it.
            LayoutItem itemCopy = new LayoutItem(to);
            for (LayoutLeaf leaf : item.leaves) {
                if (leaf.isPinned()) {
                    // Only pinned leaves are copied, with their sizes.
                    itemCopy.addLeaf(leaf.getId(), leaf.x, leaf.y, true);
                    // The selection falls on the first shown leaf when the selected one is hidden.
                    if (itemCopy.getSelectedId() == null || leaf.getId().equals(item.getSelectedId())) {
                        itemCopy.setSelected(leaf.getId());
                    }
                }
            }
            // A tab group with no shown leaf is dropped.
            if (!itemCopy.leaves.isEmpty()) {
                to.children.add(itemCopy);
            }
        }
    }

    /**
     * @return the leaf of the given id in the layout
     */
    @NotNull
    public static LayoutLeaf find(@NotNull String id, @NotNull LayoutNode layout) {
        // An array, because the anonymous visitor can't assign a local. With duplicate ids, the
        // last leaf visited wins.
        LayoutLeaf[] found = new LayoutLeaf[1];
        layout.accept(new LayoutVisitor() {
            @Override
            public void visitLeaf(@NotNull LayoutLeaf dockable) {
                if (dockable.getId().equals(id)) {
                    found[0] = dockable;
                }
            }

            @Override
            public void visitNode(@NotNull LayoutNode node) {
            }

            @Override
            public void visitItem(@NotNull LayoutItem item) {
            }
        });
        if (found[0] == null) {
            // No match throws, never returning null.
            throw new ActionNotFoundException("no layout leaf " + id);
        }
        return found[0];
    }

    /**
     * Describes the layout for the log, e.g. {@code |[a* b-] -[c*]|}: | and - enclose the children of a vertical
     * and of a horizontal node, brackets a tab group; * marks the selected leaf and - a hidden one.
     */
    @NotNull
    public static String describe(@NotNull LayoutNode layout) {
        // For example, a vertical root with one tab group holding selected a and hidden b gives
        // "|[a* b-]|".
        StringBuilder text = new StringBuilder(layout.isVertical() ? "|" : "-");
        for (Object child : layout.children) {
            if (child instanceof LayoutNode) {
                text.append(describe((LayoutNode) child));
                continue;
            }
            LayoutItem item = (LayoutItem) child;
            text.append('[');
            for (LayoutLeaf leaf : item.leaves) {
                // The first leaf, compared by identity, gets no leading space.
                text.append(leaf == item.leaves.get(0) ? "" : " ").append(leaf.getId())
                    .append(leaf.getId().equals(item.getSelectedId()) ? "*" : "").append(leaf.isPinned() ? "" : "-");
            }
            text.append(']');
        }
        return text.append(layout.isVertical() ? "|" : "-").toString();
    }
}
