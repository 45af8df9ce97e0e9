package bravarix;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates actions and returns a builder for setting their key and image.
 * Maps each id to exactly one action; registering the same id twice throws.
 */
public abstract class ActionRegistry implements ActionLookup {
    /**
     * The registry that {@link #invoke} runs actions from: the one created last.
     */
    private static ActionRegistry current;

    private final Map actions = new HashMap();
    /**
     * The fallback is always null here, so find only consults this registry's map.
     */
    private final ActionLookup fallback = null;

    protected ActionRegistry() {
        current = this;
    }

    @NotNull
    public abstract BindingBuilder createAction(@NotNull ActionId id, @NotNull String label);

    /**
     * Runs the registered action with the given id.
     */
    public static void invoke(@NotNull String id) {
        current.get(ActionId.create(id)).run();
    }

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
        return Assertions.notNull(find(id));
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
        ActionId id = Assertions.notNull(action.getId());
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
