package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Visits the elements of a dock layout, each one before what it holds.
 */
public interface LayoutVisitor {
    /**
     * LayoutNode.accept calls visitItem for a tab group before visitLeaf for each of its leaves.
     */
    void visitLeaf(@NotNull LayoutLeaf dockable);

    void visitNode(@NotNull LayoutNode node);

    void visitItem(@NotNull LayoutItem item);
}
