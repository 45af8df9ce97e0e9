package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Gives an action its id, and what goes with it, before it is registered.
 */
public interface ActionBinder
{
	/**
	 * Called before registration, so the action already has its id then.
	 */
	void bind(@NotNull Action action, @NotNull ActionId id);
}
