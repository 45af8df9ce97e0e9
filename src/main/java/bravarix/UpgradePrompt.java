/*
 * Builds the question asked once a new version has been downloaded. It names the product, the
 * update's version and the build number passed in, and hands the user's choice to followUp.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the actual prompt for installing a new version after downloading it.
 */
class UpgradePrompt extends Prompt
{
	final LauncherPaths owner;
	final UpdateInfo update;
	final Integer build;
	final ActionListener followUp;

	UpgradePrompt( final LauncherPaths owner, final UpdateInfo update, final Integer build, final ActionListener followUp )
	{
		this.owner = owner;
		this.update = update;
		this.build = build;
		this.followUp = followUp;
	}

	@Override
	protected @NotNull PromptBase createPrompt()
	{
		// build is concatenated as given, so a null build would read "build null" in the text.
		return new PromptData(
			"scUpdateInstallationUpgrade",
			"Upgrade " + Product.getName(),
			"Do you want to upgrade " + Product.getName() + " now?",
			"The new version " + update.getVersion() + " (build " + build + ") has been downloaded which needs to be installed.",
			"Upgrade Now",
			false,
			followUp
		);
	}
}
