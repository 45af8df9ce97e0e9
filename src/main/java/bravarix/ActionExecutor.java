/*
 * Declares how an action id is applied to a context, returning that context.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ActionExecutor {
    @NotNull
    ActionContext execute(@NotNull ActionContext ctx, @NotNull ActionId id);
}
