package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A split node of the dock layout. A vertical node is parted by vertical sash bars, so its children (nodes and tab
 * groups) lie side by side; the others lie one above the other.
 */
public final class LayoutNode implements LayoutPath {
    @Nullable
    private final LayoutNode parent;
    private final boolean vertical;
    /**
     * Holds only LayoutNode and LayoutItem objects; getSize and accept cast anything that is not a
     * node to LayoutItem.
     */
    final List<Object> children = new ArrayList<>();

    LayoutNode(@Nullable LayoutNode parent, boolean vertical) {
        this.parent = parent;
        this.vertical = vertical;
    }

    @Nullable
    public LayoutNode getParent() {
        return parent;
    }

    @Override
    @Nullable
    public LayoutPath parent() {
        return parent;
    }

    public boolean isVertical() {
        return vertical;
    }

    /**
     * Adds a split node as the last child.
     */
    public LayoutNode addNode(boolean vertical) {
        LayoutNode node = new LayoutNode(this, vertical);
        children.add(node);
        return node;
    }

    /**
     * Adds a tab group as the last child, holding the item of the given id (see {@link LayoutItem#addLeaf}).
     */
    public LayoutItem addItem(@NotNull String id, int x, int y, boolean pinned) {
        // The new group has this node as parent and one leaf, which is also selected, before it
        // joins the children.
        LayoutItem item = new LayoutItem(this);
        item.addLeaf(id, x, y, pinned);
        item.setSelected(id);
        children.add(item);
        return item;
    }

    /**
     * @param parentVertical whether the size is wanted along the x axis
     * @return the width or height of the shown children: their sum along this node's own axis, else the largest
     */
    public int getSize(boolean parentVertical) {
        // An empty node has size 0 on both axes.
        int size = 0;
        for (Object child : children) {
            int childSize = child instanceof LayoutNode ? ((LayoutNode) child).getSize(parentVertical) : ((LayoutItem) child).getSize(parentVertical);
            // Along the node's own axis children add up, across it the largest wins. Example: two
            // children 100 and 200 wide in a vertical node give a width of 300.
            size = parentVertical == vertical ? size + childSize : Math.max(size, childSize);
        }
        return size;
    }

    /**
     * Visits the descendants of this node, not the node itself, each one before what it holds.
     */
    public void accept(@NotNull LayoutVisitor visitor) {
        // Iterates over copies, so a visitor may move leaves or change children while the walk
        // goes on.
        for (Object child : new ArrayList<>(children)) {
            if (child instanceof LayoutNode) {
                // The node is visited before its own descendants, which keeps the parent-first
                // order.
                visitor.visitNode((LayoutNode) child);
                ((LayoutNode) child).accept(visitor);
            } else {
                LayoutItem item = (LayoutItem) child;
                visitor.visitItem(item);
                for (LayoutLeaf leaf : new ArrayList<>(item.leaves)) {
                    visitor.visitLeaf(leaf);
                }
            }
        }
    }
}
