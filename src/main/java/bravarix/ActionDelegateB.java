package bravarix;

/**
 * What the repository view binds to DELEGATE_B: the window's services; no toolbar or menu shows it.
 */
final class ActionDelegateB {
	private final ViewServices services;

	/**
	 * Keeps the given services as they are, with no null checks.
	 */
	ActionDelegateB(ViewServices services) {
		this.services = services;
	}
}
