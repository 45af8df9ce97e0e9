package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Hears how far a computation of a view's content has got.
 */
public interface ComputeMonitor {
	void setTask(@NotNull String task);

	/**
	 * The value is passed on as the computation reports it; no range is checked here.
	 */
	void setProgress(int progress);
}
