package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A question to answer with one button.
 */
public final class PromptData extends PromptBase
{
	private final boolean cancellable;

	/** Without Cancel, closing the dialog's window declines. */
	public PromptData(@NotNull String key, @NotNull String title, @NotNull String question, @NotNull String text, @NotNull String buttonLabel, boolean cancellable, @NotNull ActionListener actions)
	{
		// The question becomes the alert, the text the message.
		super(title, question, text, actions);
		this.cancellable = cancellable;
		// Set before open, which reads the label.
		getButtonBar().setLabel(buttonLabel);
	}

	@Override
	protected boolean isCancellable()
	{
		return cancellable;
	}
}
