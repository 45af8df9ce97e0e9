package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of menu items. The English text is its own key.
 */
public final class Labels
{
	private Labels()
	{
	}

	@NotNull
	public static String get(@NotNull String text)
	{
		// Returns the text unchanged, since no lookup is made.
		return text;
	}
}
