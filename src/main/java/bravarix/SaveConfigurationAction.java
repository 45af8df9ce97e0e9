/*
 * Save action for the ref-groups dialog. It builds a RefMapping from the dialog's parsed lists,
 * writes it to the repository on a background task and sets it on the view model on the GUI
 * thread. It also stores the don't-show-again choice when the dialog was opened with preferences.
 */
package bravarix;

class SaveConfigurationAction extends ActionTask
{
	final ConfigureRefGroupsDialog dialog;

	final TaskRunner taskRunner;

	final RepositoryPool pool;

	final RepoPath repoPath;

	final ActionListener shell;

	final ViewModel model;

	final ErrorHandler errorHandler;

	final PreferenceStore preferences;

	SaveConfigurationAction(ConfigureRefGroupsDialog dialog, TaskRunner taskRunner, RepositoryPool pool, RepoPath repoPath, ActionListener shell, ViewModel model, ErrorHandler errorHandler, PreferenceStore preferences)
	{
		this.dialog = dialog;
		this.taskRunner = taskRunner;
		this.pool = pool;
		this.repoPath = repoPath;
		this.shell = shell;
		this.model = model;
		this.errorHandler = errorHandler;
		this.preferences = preferences;
	}

	@Override
	protected void performSave()
	{
		// Built once, so the repository write and the view model receive the same mapping
		// instance.
		final RefMapping mappings = RefMapping.of(dialog.groupPatterns, dialog.singlePatterns);
		taskRunner.execute(() -> {
			final GitRepository repo = pool.open(repoPath.getPath());
			try {
				RefMapping.save(repo.getRepository(), mappings);
			} catch (UserException e) {
				// Save failures are reported from inside the background task and are not rethrown.
				ErrorDialogs.report(e, false, shell);
			} finally {
				repo.release();
			}
		});
		// Runs whether or not the background write succeeds.
		ViewModel.runOnGuiThread(() -> model.setRefMapping(mappings), errorHandler, true);
	}

	@Override
	public void handleOption(int code)
	{
		// preferences is null for the explicit entry, so the flag is stored only for the automatic
		// prompt.
		if (dialog.dontShowAgainChecked && preferences != null) {
			preferences.setBoolean("refmapping.config.dontShowAgain", true);
		}
		super.handleOption(code);
	}
}
