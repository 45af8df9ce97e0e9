package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * One completion: its text is shown in the popup and replaces the completed range when applied. Subclasses may apply
 * other variants by index.
 */
public class Proposal
{
	private final String text;

	public Proposal(@NotNull String text)
	{
		this.text = text;
	}

	@NotNull
	public String getText()
	{
		return text;
	}

	/** Replaces the range with the text, the caret after it. */
	public void apply(int index, @NotNull ApplyContext ctx)
	{
		// The caret ends after the inserted text; this class ignores index.
		ctx.replace(text, text.length());
	}
}
