package bravarix;

/**
 * What the repository view binds to BRANCH: the branches with the repository; no toolbar or menu shows it.
 */
final class BranchActionDelegate {
	private final Branches branches;
	private final RepoPath repository;

	BranchActionDelegate(Branches branches, RepoPath repository) {
		this.branches = branches;
		this.repository = repository;
	}
}
