/*
 * Prompt that shows a CrashReportingPage built with the current context's action listener.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class CrashReportingDialog extends Prompt
{
	/**
	 * Handed to the page as its previewBuild argument, which changes how the page warns and saves.
	 */
	final boolean enabled;

	final CrashSettings settings;

	CrashReportingDialog(boolean enabled, CrashSettings settings)
	{
		this.enabled = enabled;
		this.settings = settings;
	}

	@Override
	@NotNull
	protected PromptBase createPrompt()
	{
		final ActionListener actions = Context.getCurrent().getActions();
		return new CrashReportingPage(enabled, settings, actions);
	}
}
