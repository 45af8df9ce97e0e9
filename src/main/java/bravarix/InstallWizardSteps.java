package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Maps each install phase to the wizard's step indicators; the first argument is the current step,
 * the rest are steps already passed.
 */
class InstallWizardSteps implements WizardNavigator {
    final UpdaterWindow wizard;

    InstallWizardSteps(UpdaterWindow wizard) {this.wizard = wizard;}

    @Override
    public void showStepOne() {
        wizard.highlightStep(wizard.checkingStep);
    }

    @Override
    public void showStepTwo() {
        wizard.highlightStep(wizard.buildingStep, wizard.checkingStep);
    }

    @Override
    public void showStepThree() {
        wizard.highlightStep(wizard.verifyingStep, wizard.buildingStep, wizard.checkingStep);
    }

    @Override
    public void showStepFour() {
        wizard.highlightStep(wizard.activatingStep, wizard.verifyingStep, wizard.buildingStep, wizard.checkingStep);
    }

    @Override
    public void showStepFive() {
        wizard.highlightStep(wizard.cleanupStep, wizard.activatingStep, wizard.verifyingStep, wizard.buildingStep, wizard.checkingStep);
    }

    @Override
    public void showFinish() {
        wizard.highlightStep(null, wizard.cleanupStep, wizard.activatingStep, wizard.verifyingStep, wizard.buildingStep, wizard.checkingStep);
    }

    @Override
    public void execute(@NotNull String nativePath, @NotNull String arguments) {
        ProcessLauncher.launch(null, wizard.title, nativePath, arguments, true, wizard.progressReporter);
    }

    @Override
    public void executeCommand(@NotNull String nativePath, @NotNull String arguments) {
        wizard.reportFailure(nativePath, arguments);
    }

    @Override
    public void executeAndExit(@NotNull String nativePath, @NotNull String arguments) {
        ProcessLauncher.launchBeforeExit(null, wizard.title, nativePath, arguments, true, wizard.progressReporter);
        System.exit(24);
    }
}
