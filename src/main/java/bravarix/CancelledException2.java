package bravarix;

/**
 * Unchecked: thrown by cancel checks that declare nothing, and turned into a cancelled JGit
 * progress monitor by CancelCheckMonitor.
 */
public class CancelledException2 extends RuntimeException {
	public CancelledException2() {
		super("Cancelled");
	}

	public CancelledException2(Throwable cause) {
		super("Cancelled", cause);
	}
}
