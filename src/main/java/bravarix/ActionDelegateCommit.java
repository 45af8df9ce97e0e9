package bravarix;

/**
 * What the repository view binds to COMMIT: the window's services; no toolbar or menu shows it.
 */
final class ActionDelegateCommit {
	private final ViewServices services;

	/**
	 * Keeps the given services as they are, with no null checks.
	 */
	ActionDelegateCommit(ViewServices services) {
		this.services = services;
	}
}
