package bravarix;

/**
 * What the repository view binds to DELEGATE_M: the view model with the repository's credentials; no toolbar or menu shows it.
 */
final class ActionDelegateM {
	private final ViewModel model;
	private final Credentials credentials;

	/**
	 * Keeps the given references as they are, with no null checks.
	 */
	ActionDelegateM(ViewModel model, Credentials credentials) {
		this.model = model;
		this.credentials = credentials;
	}
}
