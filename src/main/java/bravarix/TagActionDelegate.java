package bravarix;

/**
 * What the repository view binds to TAG: the branches with the repository; no toolbar or menu shows it.
 */
final class TagActionDelegate {
	private final Branches branches;
	private final RepoPath repository;

	/**
	 * Keeps both as passed; neither is checked for null.
	 */
	TagActionDelegate(Branches branches, RepoPath repository) {
		this.branches = branches;
		this.repository = repository;
	}
}
