package bravarix;

/**
 * The development runs' "Copy" entry (debug.development). The program holds no such Git operation, so it stays
 * disabled.
 */
final class CopyAction extends Action {
	CopyAction(ViewModel selection) {
		setText("Copy");
		// Disabled from the start; nothing in this class enables it.
		setEnabled(false);
	}
}
