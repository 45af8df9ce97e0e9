package bravarix;

import org.eclipse.swt.widgets.Display;

/**
 * Signals the user that an action found nothing to do.
 */
public final class Alerts {
	private Alerts() {
	}

	/** Beeps. */
	public static void signal() {
		Display display = Display.getCurrent();
		// Off the GUI thread there is no current display, so nothing beeps.
		if (display != null) {
			display.beep();
		}
	}
}
