package bravarix;

/**
 * Development-time switches: checks, debug output and tools that a user's run leaves off. They are turned on by the
 * preference "debug.development" (and, for the extended and forced variants, "debug.development.extended" and
 * "debug.development.forced").
 */
public final class FeatureFlags
{
	/**
	 * Read once when the class loads, so a changed preference takes effect only after a restart.
	 */
	public static final boolean enabled = Preferences.getBoolean("debug.development", false);
	/**
	 * The extended and forced switches count only while debug.development is on.
	 */
	public static final boolean extended = enabled && Preferences.getBoolean("debug.development.extended", false);
	public static final boolean forced = enabled && Preferences.getBoolean("debug.development.forced", false);

	private FeatureFlags()
	{
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static boolean isDebug()
	{
		return enabled;
	}

	/**
	 * An identity suffix for toString, in development runs only.
	 */
	public static String describe(Object object)
	{
		// Empty in a user's run, so toString shows no identity suffix.
		return enabled ? "@" + Integer.toHexString(System.identityHashCode(object)) : "";
	}

	public static String toDebugString(Object object)
	{
		return object == null ? "null" : object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
	}
}
