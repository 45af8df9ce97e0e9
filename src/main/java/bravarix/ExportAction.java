package bravarix;

/**
 * The development runs' "Export" entry (debug.development). The program holds no such Git operation, so it stays
 * disabled.
 */
final class ExportAction extends Action {
	/**
	 * Disabled from the start, so the entry shows but cannot be chosen.
	 */
	ExportAction(ViewModel selection) {
		setText("Export");
		setEnabled(false);
	}
}
