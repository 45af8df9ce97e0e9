/*
 * Tests DeferredUpdate, which collects update requests for a widget and runs doUpdate once after a
 * delay, either once per batch of requests or again and again until cancelled.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class DeferredUpdateTest {

	/** Runs the display's events for 300 ms. */
	private static void dispatch(final Display display) throws InterruptedException {
		// Loops for 300 ms, dispatching events and sleeping 2 ms whenever none is queued, so
		// timers that come due fire on this thread.
		final long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(2);
			}
		}
	}

	/** Requests join into one update after the delay; a cancelled one or one for a disposed widget does not run; keepPending repeats until cancelled. */
	@Test
	void requestsJoinIntoOneDeferredUpdate() throws Exception {
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		Context.init(display);
		try {
			// Arrays so the anonymous subclasses can count their runs: index 0 for update, index 1
			// for repeating.
			final int[] runs = {0, 0};
			final DeferredUpdate update = new DeferredUpdate(10, false, shell) {
				@Override
				protected void doUpdate() {
					runs[0]++;
				}
			};
			update.requestUpdate();
			update.requestUpdate();
			dispatch(display);
			assertEquals(1, runs[0]);

			update.requestUpdate();
			update.cancel();
			dispatch(display);
			assertEquals(1, runs[0]);

			final DeferredUpdate repeating = new DeferredUpdate(5, true, shell) {
				@Override
				protected void doUpdate() {
					if (++runs[1] == 3) {
						cancel();
					}
				}
			};
			repeating.requestUpdate();
			dispatch(display);
			assertEquals(3, runs[1]);

			// Disposing the shell before the delay passes keeps this request from running, so the
			// count stays at 1.
			update.requestUpdate();
			shell.dispose();
			dispatch(display);
			assertEquals(1, runs[0]);
		} finally {
			Context.init(null);
			display.dispose();
		}
	}
}
