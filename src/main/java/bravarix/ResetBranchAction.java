package bravarix;

/**
 * The development runs' "Reset" entry (debug.development). The program holds no such Git operation, so it stays
 * disabled.
 */
final class ResetBranchAction extends Action {
	ResetBranchAction(Icons icons) {
		setText("Reset");
		// Disabled from the start, and nothing here enables it.
		setEnabled(false);
	}
}
