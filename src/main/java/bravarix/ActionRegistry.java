package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Creates actions and returns a builder for setting their key and image.
 */
public interface ActionRegistry {
    @NotNull
    BindingBuilder createAction(@NotNull ActionId id, @NotNull String label);
}
