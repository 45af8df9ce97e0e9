package bravarix;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores accelerator overrides; defaults are passed in so resolve can fall back on them.
 */
public interface AcceleratorStore {
    /**
     * Returns the accelerator of the action with the given action-id.
     *
     * @param id             the action-id
     * @param defaultBinding the default binding of the action
     */
    @Nullable
    Accelerator resolve(ActionId id, @Nullable Accelerator defaultBinding);

    /**
     * Stores the accelerators that differ from the default bindings.
     */
    void save(@NotNull Map<ActionId, Accelerator> accelerators);
}
