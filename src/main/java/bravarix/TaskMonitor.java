package bravarix;

import com.miratra.exec.io.CancellationCheck;

/**
 * The monitor a background task is run with; it reports whether the task was cancelled.
 */
public interface TaskMonitor extends CancellationCheck {
	/**
	 * Never cancelled.
	 */
	TaskMonitor NONE = () -> false;
}
