package bravarix;

public final class Monitors
{
	private Monitors()
	{
	}

	/**
	 * Waits on the monitor, which the caller holds, until notified; an interrupt is kept for the caller to see.
	 */
	public static void waitFor(Object monitor)
	{
		try {
			// The caller must hold the monitor's lock, or wait throws
			// IllegalMonitorStateException.
			monitor.wait();
		}
		catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new ActionNotFoundException(ex);
		}
	}
}
