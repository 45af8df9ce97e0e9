package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up actions by id; a missing id yields null.
 */
public interface ActionLookup {
    /**
     * Returns the action with the given id, or <code>null</code>.
     */
    @Nullable
    Action find(@NotNull ActionId id);
}
