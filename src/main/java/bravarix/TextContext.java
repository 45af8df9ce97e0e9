package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * What completion starts from: the text before the caret, which begins at the start offset of the widget's text.
 */
public final class TextContext
{
	private final int caretPosition;
	private final String textBeforeCaret;
	private final int start;

	/**
	 * Values are stored as given, so callers keep start, caret position and text length consistent
	 * among themselves.
	 */
	public TextContext(int caretPosition, @NotNull String textBeforeCaret, int start)
	{
		this.caretPosition = caretPosition;
		this.textBeforeCaret = textBeforeCaret;
		this.start = start;
	}

	public int getCaretPosition()
	{
		return caretPosition;
	}

	@NotNull
	public String getTextBeforeCaret()
	{
		return textBeforeCaret;
	}

	public int getStart()
	{
		return start;
	}
}
