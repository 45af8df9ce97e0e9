/*
 * Drives the updater window's progress display and process launches through the WizardNavigator
 * interface, forwarding every call to the one UpdaterWindow it holds. Each show method lists the
 * current step first and then the earlier steps in reverse order, so each phase adds one more step
 * to the passed list. Process launches reuse the window's title and progress reporter.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Maps each install phase to the window's step indicators; the first argument is the current step,
 * the rest are steps already passed.
 */
class InstallWizardSteps implements WizardNavigator {
    /**
     * Shared window whose step fields, title, progress reporter and failure reporting every method
     * here reads.
     */
    final UpdaterWindow window;

    InstallWizardSteps(UpdaterWindow window) {this.window = window;}

    @Override
    public void showChecking() {
        window.highlightStep(window.checkingStep);
    }

    @Override
    public void showUnpacking() {
        window.highlightStep(window.unpackingStep, window.checkingStep);
    }

    @Override
    public void showVerifying() {
        window.highlightStep(window.verifyingStep, window.unpackingStep, window.checkingStep);
    }

    @Override
    public void showInstalling() {
        window.highlightStep(window.installingStep, window.verifyingStep, window.unpackingStep, window.checkingStep);
    }

    @Override
    public void showCleaningUp() {
        window.highlightStep(window.cleanupStep, window.installingStep, window.verifyingStep, window.unpackingStep, window.checkingStep);
    }

    @Override
    public void showFinish() {
        // Passes null instead of a current step, with all five steps after it, so every step is
        // marked as passed once the install finishes.
        window.highlightStep(null, window.cleanupStep, window.installingStep, window.verifyingStep, window.unpackingStep, window.checkingStep);
    }

    @Override
    public void execute(@NotNull String nativePath, @NotNull String arguments) {
        // Runs the native command and returns to the caller, unlike executeAndExit.
        ProcessLauncher.launch(null, window.title, nativePath, arguments, true, window.progressReporter);
    }

    @Override
    public void reportFailure(@NotNull String what, @NotNull String message) {
        window.reportFailure(what, message);
    }

    @Override
    public void executeAndExit(@NotNull String nativePath, @NotNull String arguments) {
        ProcessLauncher.launchBeforeExit(null, window.title, nativePath, arguments, true, window.progressReporter);
        // Ends the JVM with status 24 right after the launch call returns, so a caller never
        // regains control.
        System.exit(24);
    }
}
