/*
 * Points each added item's dockable at its leaf in the visited layout. applyLayout runs this on
 * the stored layout before copying it, so dockables refer to stored leaves.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Binds each item to its layout leaf
 */
class ItemLeafBinder implements LayoutVisitor {
    final DockManager owner;

    ItemLeafBinder(DockManager owner) {
        this.owner = owner;
    }

    @Override
    public void visitLeaf(@NotNull LayoutLeaf dockable) {
        DockItem item = owner.items.get(dockable.getId());
        item.dockable = dockable;
    }

    @Override
    public void visitNode(@NotNull LayoutNode node) {

    }

    @Override
    public void visitItem(@NotNull LayoutItem item) {

    }
}
