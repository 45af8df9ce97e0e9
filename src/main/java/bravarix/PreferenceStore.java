package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The application's preferences as an object to hand around: reads and writes {@link Preferences}.
 */
public final class PreferenceStore
{
	public boolean getBoolean(@NotNull String key, boolean def)
	{
		// A system property of the same key wins over the stored value.
		return Preferences.getBoolean(key, def);
	}

	public void setBoolean(@NotNull String key, boolean value)
	{
		// Stored as "true" or "false", which getBoolean reads back.
		Preferences.setProperty(key, String.valueOf(value));
	}
}
