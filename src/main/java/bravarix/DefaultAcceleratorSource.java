package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default accelerator of an action, null for none.
 */
public interface DefaultAcceleratorSource
{
	/**
	 * Looked up by action id; null means the action starts without a key.
	 */
	@Nullable
	Accelerator getDefault(@NotNull ActionId id);
}
