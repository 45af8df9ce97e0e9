package bravarix;

/**
 * What the repository view binds to TOGGLE_ON and TOGGLE_OFF: the window's services and the flag; no toolbar or menu shows it.
 */
final class ToggleActionDelegate {
	private final ViewServices services;
	private final boolean on;

	/**
	 * Only holds its arguments; the flag is true for the TOGGLE_ON binding.
	 */
	ToggleActionDelegate(ViewServices services, boolean on) {
		this.services = services;
		this.on = on;
	}
}
