package bravarix;

import java.nio.file.Path;

/**
 * Completion handler that feeds a worker's outcome back into its OpenFileAction.
 */
class ResultHandler extends ActionTask {
	
	final OpenFileDialog worker;
	final OpenFileAction owner;
	
	ResultHandler(
			final OpenFileAction owner,
			final OpenFileDialog worker) {
		this.owner = owner;
		this.worker = worker;
	}
	
	@Override
	protected void finish() {
		final Path gitDir = worker.getGitDir();
		final RepoRef snapshotId = worker.getRepoRef();
		// The repository is registered only when the worker produced both a git directory and a
		// ref.
		if ((gitDir != null) && (snapshotId != null)) {
			owner.context.register(gitDir, snapshotId, null);
		}
		// Stored even when it is null, so a failed run clears the previous result.
		owner.lastResult = worker.getResult();
	}
}
