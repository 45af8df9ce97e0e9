package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Describes an action in messages: its class and text.
 */
public final class ActionFormatter
{
	private ActionFormatter()
	{
	}

	@NotNull
	public static String format(@NotNull Action action)
	{
		// An anonymous action's simple name is empty, so only its quoted text shows.
		return action.getClass().getSimpleName() + " \"" + action.getText() + "\"";
	}
}
