package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The range of the text widget that an applied proposal replaces.
 */
public final class ApplyContext
{
	private final TextAccessor accessor;
	private final int from;
	private final int to;

	ApplyContext(@NotNull TextAccessor accessor, int from, int to)
	{
		this.accessor = accessor;
		this.from = from;
		this.to = to;
	}

	/** Puts the text in place of the range; cursorOffset into it is where the selection of the rest begins. */
	public void replace(@NotNull String text, int cursorOffset)
	{
		// replaceRange takes the end of the range before its start; cursorOffset counts from the
		// start of the text.
		accessor.replaceRange(text, cursorOffset, to, from);
	}
}
