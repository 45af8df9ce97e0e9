package bravarix;

/**
 * The running build, as the updater names it in its logs and reports.
 */
public final class Build
{
	private Build()
	{
	}

	private static final Logger LOG = LoggerFactory.getLogger("bravarix.updater");

	/** The updater's log. */
	public static Logger getLog()
	{
		return LOG;
	}

	public static String getBuild()
	{
		return String.valueOf(BuildInfo.getInstance().getBuildNumber());
	}
}
