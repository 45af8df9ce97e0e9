package bravarix;

/**
 * Unchecked: thrown by cancel checks that declare nothing, and turned into a cancelled JGit
 * progress monitor by CancelCheckMonitor.
 */
public class UncheckedCancelledException extends RuntimeException {
	public UncheckedCancelledException() {
		super("Cancelled");
	}

	/**
	 * Keeps the cause under the same "Cancelled" message.
	 */
	public UncheckedCancelledException(Throwable cause) {
		super("Cancelled", cause);
	}
}
