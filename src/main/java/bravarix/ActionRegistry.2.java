package bravarix;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps each id to exactly one action; registering the same id twice throws.
 */
public final class ActionRegistry implements ActionLookup {
    private final Map actions = new HashMap();
    /**
     * The fallback is always null here, so find only consults this registry's map.
     */
    private final ActionLookup fallback = null;

    @Override
    @Nullable
    public Action find(@NotNull ActionId id) {
        Action action = (Action)actions.get(id);
        if (action == null && fallback != null) {
            action = fallback.find(id);
        }

        return action;
    }

    @NotNull
    public Action get(@NotNull ActionId id) {
        // Throws through Check.notNull when the id is not registered.
        return (Action)Assertions.notNull(find(id));
    }

    public void register(@NotNull ActionId id,
                         @NotNull Action action,
                         @NotNull ActionBinder binder) {
        // The action is bound before it is registered, so a duplicate id throws only after binding
        // has already run.
        binder.bind(action, id);
        register(action);
    }

    public void register(@NotNull Action action) {
        // The action must carry an id; Check.notNull rejects a missing one.
        ActionId id = (ActionId)Assertions.notNull(action.getId());
        if (actions.containsKey(id)) {
            throw new DuplicateActionException("Duplicate action " + id);
        } else {
            actions.put(id, action);
        }
    }

    @NotNull
    public Collection getAll() {
        // A set, so iteration order is not defined.
        Set result = new HashSet();
        for (Object id : actions.keySet()) {
            result.add(get((ActionId) id));
        }

        return result;
    }
}
