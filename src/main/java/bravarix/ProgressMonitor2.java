package bravarix;

import com.miratra.exec.io.CancellationCheck;

/**
 * The monitor a background task is run with; it reports whether the task was cancelled.
 */
public interface ProgressMonitor2 extends CancellationCheck {
	/**
	 * Never cancelled.
	 */
	ProgressMonitor2 NONE = () -> false;
}
