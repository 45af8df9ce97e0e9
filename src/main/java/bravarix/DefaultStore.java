package bravarix;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default key bindings of the actions.
 */
public interface DefaultStore
{
	/**
	 * Null for an action that has no default binding.
	 */
	@Nullable
	Accelerator getKeyBinding(@NotNull ActionId id);

	@NotNull
	Collection<ActionId> getActionIds();
}
