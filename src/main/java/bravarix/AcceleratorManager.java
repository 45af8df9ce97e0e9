/*
 * Resolves action accelerators from a store, passing it the default binding, and writes back only
 * bindings that differ from those defaults. apply pushes the resolved value onto an action, and
 * save filters a complete map before handing it to the store.
 */
package bravarix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AcceleratorManager {
    private final AcceleratorStore store;
    private final DefaultStore defaults;

    public AcceleratorManager(final @NotNull AcceleratorStore store, final @NotNull DefaultStore defaults) {
        this.store = store;
        this.defaults = defaults;
    }

    public void apply(final Action action) {
        final ActionId id = action.getId();
        // An action without an id cannot be looked up, so it is rejected with an exception naming
        // the formatted action.
        if (id == null) {
            throw new DuplicateActionException("action-id expected: " + ActionFormatter.format(action));
        }

        action.setAccelerator(getAccelerator(id));
    }

    public @Nullable Accelerator getAccelerator(final @NotNull ActionId actionId) {
        return store.resolve(actionId, defaults.getKeyBinding(actionId));
    }

    public void save(final @NotNull Map<ActionId, Accelerator> map) {
        final Set<ActionId> ids = new HashSet<>(map.keySet());
        // Also consider every action that has a default binding.
        ids.addAll(defaults.getActionIds());

        final Map<ActionId, Accelerator> toSave = new HashMap<>();
        for (final ActionId id : ids) {
            final Accelerator accelerator = map.get(id);

            // If the current value is the same as the default, don't write.
            if (Objects.equals(accelerator, defaults.getKeyBinding(id))) {
                continue;
            }

            // Also reached for default-bound ids missing from the map, whose value is then null;
            // e.g. a default Ctrl+S with a null or absent map value differs and is saved as null.
            toSave.put(id, accelerator);
        }

        store.save(toSave);
    }
}
