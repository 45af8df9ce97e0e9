/*
 * Binds one control so callers make its hover indicators from just a system cursor id and a delay
 * in milliseconds.
 */
package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Makes hover indicators for one control.
 */
public final class HoverCursorFactory {
	private final Control control;

	public HoverCursorFactory(@NotNull Control control) {
		this.control = control;
	}

	@NotNull
	public HoverIndicator create(int cursorId, int delay) {
		return new HoverIndicator(control, cursorId, delay);
	}
}
