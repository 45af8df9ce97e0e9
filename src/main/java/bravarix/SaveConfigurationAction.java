package bravarix;

class SaveConfigurationAction extends ActionTask
{
	final ConfigureRefGroupsDialog dialog;

	final TaskRunner taskRunner;

	final RepositoryPool repoFactory;

	final RepoPath repoPath;

	final ActionListener shell;

	final ViewModel jobRunner;

	final ErrorHandler progressMonitor;

	final PreferenceStore preferences;

	SaveConfigurationAction(ConfigureRefGroupsDialog dialog, TaskRunner taskRunner, RepositoryPool repoFactory, RepoPath repoPath, ActionListener shell, ViewModel jobRunner, ErrorHandler progressMonitor, PreferenceStore preferences)
	{
		this.dialog = dialog;
		this.taskRunner = taskRunner;
		this.repoFactory = repoFactory;
		this.repoPath = repoPath;
		this.shell = shell;
		this.jobRunner = jobRunner;
		this.progressMonitor = progressMonitor;
		this.preferences = preferences;
	}

	@Override
	protected void performSave()
	{
		// The mapping is built on the calling thread from the lists set in saveSettings, before
		// the background task starts.
		final RefMapping mappings = RefMapping.of(dialog.groupPatterns, dialog.singlePatterns);
		taskRunner.execute(() -> {
			final GitRepository repo = repoFactory.open(repoPath.getPath());
			try {
				RefMapping.save(repo.getRepository(), mappings);
			} catch (UserException e) {
				// A save failure is reported but does not stop the view model from being updated
				// below.
				ErrorDialogs.report(e, false, shell);
			} finally {
				repo.release();
			}
		});
		// The view model is updated right away, without waiting for the background save to finish.
		ViewModel.runOnGuiThread(() -> jobRunner.setWhitespaceMode(mappings), progressMonitor, true);
	}

	@Override
	public void handleOption(int code)
	{
		// Preferences are null when the dialog was opened explicitly, so nothing is stored then.
		if (dialog.dontShowAgainChecked && preferences != null) {
			preferences.setBoolean("refmapping.config.dontShowAgain", true);
		}
		super.handleOption(code);
	}
}
