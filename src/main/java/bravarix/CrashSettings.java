package bravarix;

/**
 * The user's answer to sending crash reports, stored in the preferences of the settings directory.
 */
public final class CrashSettings
{
	static final String ACCEPTED_KEY = "crashReporting.accepted";

	/** Whether the user agreed; false before they were asked. */
	public boolean isAccepted()
	{
		return Preferences.getBoolean(ACCEPTED_KEY, false);
	}

	/** Whether an answer is stored. */
	public boolean wasAsked()
	{
		// Any stored value counts as an answer, even one that is neither true nor false.
		return Preferences.getString(ACCEPTED_KEY, null) != null;
	}

	public void setAccepted(boolean accepted)
	{
		Preferences.setProperty(ACCEPTED_KEY, String.valueOf(accepted));
	}
}
