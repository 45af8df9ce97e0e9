package bravarix;

import java.nio.file.Path;

/**
 * Completion handler that feeds a File|Open dialog's outcome back into its OpenFileAction.
 */
class ResultHandler extends ActionTask {
	
	final OpenFileDialog dialog;
	final OpenFileAction owner;
	
	ResultHandler(
			final OpenFileAction owner,
			final OpenFileDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	protected void finish() {
		final Path gitDir = dialog.getGitDir();
		final RepoRef repoRef = dialog.getRepoRef();
		// The repository is registered only when the dialog produced both a git directory and a
		// ref.
		if ((gitDir != null) && (repoRef != null)) {
			owner.context.register(gitDir, repoRef, null);
		}
		// Stored even when it is null, so a failed run clears the previous result.
		owner.lastResult = dialog.getResult();
	}
}
