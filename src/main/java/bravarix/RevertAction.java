package bravarix;

/**
 * The development runs' "Revert" entry (debug.development). The program holds no such Git operation, so it stays
 * disabled.
 */
final class RevertAction extends Action {
	RevertAction() {
		setText("Revert");
		// Disabled from the start, and nothing here enables it.
		setEnabled(false);
	}
}
