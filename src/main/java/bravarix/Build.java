package bravarix;

/**
 * The running build, as the updater names it in its logs and reports.
 */
public final class Build
{
	private Build()
	{
	}

	public static String getBuild()
	{
		return String.valueOf(BuildInfo.getInstance().getBuildNumber());
	}
}
