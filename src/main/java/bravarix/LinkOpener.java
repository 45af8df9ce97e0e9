package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows the links of a view by handing their ids to the view's {@link LinkListener}.
 */
public final class LinkOpener {
	private final LinkListener listener;

	public LinkOpener(@NotNull LinkListener listener) {
		this.listener = listener;
	}

	public void open(@NotNull String link, @Nullable Object input) {
		// The link string is handed over unchanged as the id.
		listener.onEvent(link, input);
	}

	public void fillMenu(@NotNull String link, @Nullable Object input, @NotNull MenuBuilder menu, @NotNull Control control) {
		// Menus go to onCommand, not onEvent, so filling a menu never follows the link.
		listener.onCommand(link, input, menu, control);
	}
}
