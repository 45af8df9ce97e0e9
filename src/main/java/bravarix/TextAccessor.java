package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The text widget that completion works on.
 */
public interface TextAccessor
{
	@NotNull
	Control getControl();

	/**
	 * Only the text before the caret, which completion works from.
	 */
	@NotNull
	TextContext getTextBeforeCaret();

	/** The point below the character at the position, relative to the control. */
	@NotNull
	Point getLocationAt(int position);

	/** Replaces the characters from..to with the text and selects it from cursorOffset on. */
	void replaceRange(@NotNull String text, int cursorOffset, int to, int from);
}
