package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The kind of build that runs: a preview (evaluation) build asks more of its users.
 */
public final class AppSettings
{
	private static final AppSettings INSTANCE = new AppSettings();

	private AppSettings()
	{
	}

	@NotNull
	public static AppSettings getInstance()
	{
		return INSTANCE;
	}

	/** Whether this is a preview build. */
	public boolean isEnabled()
	{
		// BuildInfo is asked on every call; the answer is not kept.
		return BuildInfo.getInstance().isEvaluation();
	}
}
