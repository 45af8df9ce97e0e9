package bravarix;

/**
 * The development runs' "Confirm" entry (debug.development). The program holds no such Git operation, so it stays
 * disabled.
 */
final class ConfirmAction extends Action {
	ConfirmAction() {
		setText("Confirm");
		// Disabled from the start; nothing in this class enables it.
		setEnabled(false);
	}
}
