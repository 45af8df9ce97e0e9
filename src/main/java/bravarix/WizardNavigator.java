package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The steps of the updater's wizard: checking, unpacking, verifying, installing and cleaning up, then finished; and
 * the programs it runs on the way.
 */
public interface WizardNavigator
{
	/**
	 * install calls the show steps in declaration order. showFinish comes only after success; on a
	 * failure, reportFailure is called instead.
	 */
	void showChecking();

	void showUnpacking();

	void showVerifying();

	void showInstalling();

	void showCleaningUp();

	void showFinish();

	/** Runs the program with the arguments and waits for it. */
	void execute(@NotNull String nativePath, @NotNull String arguments);

	/** Tells what failed and why, and lets the user retry or exit. */
	void reportFailure(@NotNull String what, @NotNull String message);

	/** Starts the program with the arguments and ends the updater. */
	void executeAndExit(@NotNull String nativePath, @NotNull String arguments);
}
