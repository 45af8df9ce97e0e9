package bravarix;

/**
 * Refreshes a view for its listener on the task runner.
 */
final class ViewRefresher {
	private final ViewListener listener;
	private final TaskRunner executor;

	/**
	 * Stores the listener and runner; the class has no methods.
	 */
	ViewRefresher(ViewListener listener, TaskRunner executor) {
		this.listener = listener;
		this.executor = executor;
	}
}
