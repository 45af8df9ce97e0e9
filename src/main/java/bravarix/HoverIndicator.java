package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Shows a cursor over a control while active; the cursor appears after a delay so that passing
 * over a link does not flicker.
 */
public final class HoverIndicator {
	private final Control control;
	private final int cursorId;
	private final int delay;
	private boolean active;

	HoverIndicator(@NotNull Control control, int cursorId, int delay) {
		this.control = control;
		this.cursorId = cursorId;
		this.delay = delay;
	}

	public void setActive(boolean active) {
		// A repeated state does nothing, so each activation starts only one timer.
		if (this.active == active) {
			return;
		}
		this.active = active;
		if (!active) {
			control.setCursor(null);
			return;
		}
		control.getDisplay().timerExec(delay, () -> {
			// Checked again when the timer fires: deactivation during the delay, or disposal,
			// leaves the cursor unset.
			if (this.active && !control.isDisposed()) {
				control.setCursor(control.getDisplay().getSystemCursor(cursorId));
			}
		});
	}
}
