package bravarix;

/**
 * The development runs' "Push" entry (debug.development). The program holds no such Git operation, so it stays
 * disabled.
 */
final class PushAction extends Action {
	PushAction(RepoPath repository, Icons icons, ActionListener actions) {
		setText("Push");
		// Disabled from the start; nothing in this class enables it.
		setEnabled(false);
	}
}
