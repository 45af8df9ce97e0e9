package bravarix;

/**
 * What the repository view binds to REMOTE: the repository; no toolbar or menu shows it.
 */
final class RemoteActionDelegate {
	/**
	 * Only held; nothing in this class reads it.
	 */
	private final RepoPath repository;

	RemoteActionDelegate(RepoPath repository) {
		this.repository = repository;
	}
}
