package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the prompt showing which command is going to be executed.
 */
class ExecutePrompt extends Prompt
{
	final String command;

	ExecutePrompt( final String command )
	{
		this.command = command;
	}

	@Override
	protected @NotNull PromptBase createPrompt()
	{
		// Unlike UpgradePrompt, the confirm action is the context's default action, not a
		// caller-supplied one.
		return new PromptData(
			"scUpdateInstallationGoingToExecute",
			"Updater",
			"Going to execute '" + command + "'.",
			"See log for full details.",
			"Execute",
			false,
			Context.getInstance().getDefaultAction()
		);
	}
}
