/*
 * IOException whose message is a short reason, carrying an action string, a details text and two
 * flags: whether it is shown to the user and whether it is fatal. describe joins the action with
 * the current build number.
 */
package bravarix;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An exception for when an updater could not do its job.
 */
public class UpdaterException extends IOException implements ErrorDetails
{
	private final String details;
	private final String action;
	private final boolean userVisible;
	private final boolean fatal;

	public UpdaterException( final @NotNull String reason, @NotNull String action, @NotNull String details, @Nullable final Throwable cause, boolean userVisible, boolean fatal )
	{
		super( reason, cause );
		this.details = details;
		this.action = action;
		this.userVisible = userVisible;
		this.fatal = fatal;
	}

	@Override
	public String describe()
	{
		return action + "; build=" + Build.getBuild();
	}

	public boolean isUserVisible()
	{
		return userVisible;
	}

	public @NotNull String getAction()
	{
		return action;
	}

	public boolean isFatal()
	{
		return fatal;
	}
}
