package bravarix;

/**
 * What the repository view binds to FILTER (a repository with a working tree): the repository with the task runner; no toolbar or menu shows it.
 */
final class FilterActionDelegate {
	/**
	 * The repository with a working tree that FILTER is bound for.
	 */
	private final RepositoryContext repository;
	private final TaskRunner executor;

	FilterActionDelegate(RepositoryContext repository, TaskRunner executor) {
		this.repository = repository;
		this.executor = executor;
	}
}
