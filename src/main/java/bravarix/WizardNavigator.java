package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The steps of the updater's wizard: checking, building, verifying, activating and cleaning up, then finished; and
 * the programs it runs on the way.
 */
public interface WizardNavigator
{
	void showStepOne();

	void showStepTwo();

	void showStepThree();

	void showStepFour();

	void showStepFive();

	void showFinish();

	/** Runs the program with the arguments and waits for it. */
	void execute(@NotNull String nativePath, @NotNull String arguments);

	/** Tells that running the program with the arguments failed, and lets the user retry or exit. */
	void executeCommand(@NotNull String nativePath, @NotNull String arguments);

	/** Starts the program with the arguments and ends the updater. */
	void executeAndExit(@NotNull String nativePath, @NotNull String arguments);
}
