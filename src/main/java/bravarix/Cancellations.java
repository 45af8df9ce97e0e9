package bravarix;

public final class Cancellations {
	private Cancellations() {
	}

	/**
	 * Throws UncheckedCancelledException once the monitor reports cancellation.
	 */
	public static void checkCancelled(TaskMonitor monitor) {
		if (monitor.isCancelled()) {
			throw new UncheckedCancelledException();
		}
	}
}
