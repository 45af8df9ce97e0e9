package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * An element of the dock layout that holds others: a split node or a tab group.
 */
public interface LayoutPath {
    /**
     * @return the node holding this element, or null for the root
     */
    @Nullable
    LayoutPath parent();
}
