package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the actions that a contribution offers, with their labels, and creates them in the registry.
 */
public interface ActionSink
{
	/**
	 * Each offered id comes with its label and the registry to create it in.
	 */
	void register(@NotNull ActionId id, @NotNull String label, @NotNull ActionRegistry registry);
}
