package bravarix;

/**
 * What the repository view binds to LOG: the view model with the credentials and the task runner; no toolbar or menu shows it.
 */
final class LogActionDelegate {
	private final ViewModel model;
	private final Credentials credentials;
	private final TaskRunner executor;

	/**
	 * Keeps the model, the credentials and the task runner it is bound with.
	 */
	LogActionDelegate(ViewModel model, Credentials credentials, TaskRunner executor) {
		this.model = model;
		this.credentials = credentials;
		this.executor = executor;
	}
}
