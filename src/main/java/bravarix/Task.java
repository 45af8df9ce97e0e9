package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Work run in the background; it checks the monitor to stop early when cancelled.
 */
public interface Task {
	@NotNull
	String getName();

	/**
	 * Should return early once the monitor reports cancellation; TaskMonitor.NONE never does.
	 */
	void run(@NotNull TaskMonitor monitor);
}
