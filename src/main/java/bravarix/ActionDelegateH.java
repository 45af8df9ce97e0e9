package bravarix;

/**
 * What the repository view binds to DELEGATE_H: the repository; no toolbar or menu shows it.
 */
final class ActionDelegateH {
	private final RepoPath repository;

	/**
	 * Keeps the given repository as it is, with no null check.
	 */
	ActionDelegateH(RepoPath repository) {
		this.repository = repository;
	}
}
