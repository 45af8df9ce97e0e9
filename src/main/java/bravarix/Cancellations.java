package bravarix;

public final class Cancellations {
	private Cancellations() {
	}

	/**
	 * Throws the unchecked CancelledException2 once the monitor reports cancellation.
	 */
	public static void checkCancelled(ProgressMonitor2 monitor) {
		if (monitor.isCancelled()) {
			throw new CancelledException2();
		}
	}
}
