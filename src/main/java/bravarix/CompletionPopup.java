package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * The popup list of proposals under the caret; it gets the display's key, traversal and focus events while it exists.
 */
public interface CompletionPopup
{
	/**
	 * The location is in the text control's coordinates; only proposals matching the filter text
	 * are shown.
	 */
	void show(@NotNull ProposalRequest request, @NotNull String prefix, @NotNull String filterText, @NotNull Point location);

	void hide();

	boolean isOpen();

	void onKeyDown(@NotNull Event event);

	void onTraverse(@NotNull Event event);

	void onFocusOut(@NotNull Event event);
}
