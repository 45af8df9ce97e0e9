package bravarix;

/**
 * What the repository view binds to DELEGATE_T: the window's services; no toolbar or menu shows it.
 */
final class ActionDelegateT {
	private final ViewServices services;

	/**
	 * Keeps the given services as they are, with no null checks.
	 */
	ActionDelegateT(ViewServices services) {
		this.services = services;
	}
}
