package bravarix;

/**
 * What the repository view binds to ORIGINS: the view model with the repository's credentials; no toolbar or menu shows it.
 */
final class OriginsActionDelegate {
	private final ViewModel model;
	private final Credentials credentials;

	/**
	 * Holds only the model and credentials, with no behaviour of its own.
	 */
	OriginsActionDelegate(ViewModel model, Credentials credentials) {
		this.model = model;
		this.credentials = credentials;
	}
}
