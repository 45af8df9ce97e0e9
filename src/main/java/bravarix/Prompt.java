package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A question put to the user in a dialog of its own.
 */
public abstract class Prompt
{
	@NotNull
	protected abstract PromptBase createPrompt();

	/** Asks and waits for the answer: true when the prompt's button answered it. */
	public boolean show()
	{
		// Each call builds a new prompt and dialog.
		return createPrompt().open();
	}
}
