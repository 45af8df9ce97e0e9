package bravarix;

/**
 * What the repository view binds to DELEGATE_A: the view model with the repository's credentials; no toolbar or menu shows it.
 */
final class ActionDelegateA {
	private final ViewModel model;
	private final Credentials credentials;

	/**
	 * Keeps the given references as they are, with no null checks.
	 */
	ActionDelegateA(ViewModel model, Credentials credentials) {
		this.model = model;
		this.credentials = credentials;
	}
}
