package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a view's update later on the GUI thread; requests made before it runs join into one run of the latest.
 */
public final class Scheduler {
	private Runnable latest;

	public void schedule(@NotNull Runnable task) {
		// Only a request that finds nothing pending queues a run; later ones just replace the
		// task.
		final boolean pending = latest != null;
		latest = task;
		if (!pending) {
			Context.asyncExec(() -> {
				final Runnable run = latest;
				latest = null;
				run.run();
			});
		}
	}
}
