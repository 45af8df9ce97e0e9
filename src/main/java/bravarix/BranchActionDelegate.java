package bravarix;

/**
 * What the repository view binds to BRANCH: the branches with the repository; no toolbar or menu shows it.
 */
final class BranchActionDelegate {
	private final ChangeSource branches;
	private final RepoPath repository;

	BranchActionDelegate(ChangeSource branches, RepoPath repository) {
		this.branches = branches;
		this.repository = repository;
	}
}
