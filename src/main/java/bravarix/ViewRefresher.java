package bravarix;

/**
 * Refreshes a view for its listener on the task runner.
 */
final class ViewRefresher {
	private final ViewListener listener;
	private final ProcessListener executor;

	ViewRefresher(ViewListener listener, ProcessListener executor) {
		this.listener = listener;
		this.executor = executor;
	}
}
