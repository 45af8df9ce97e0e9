package bravarix;

/**
 * What the repository view binds to STASH: the view with the stashes; no toolbar or menu shows it.
 */
final class StashActionDelegate {
	private final RepositoryView view;
	private final Stashes stashes;

	/**
	 * Keeps the view and stashes as passed; neither is checked for null.
	 */
	StashActionDelegate(RepositoryView view, Stashes stashes) {
		this.view = view;
		this.stashes = stashes;
	}
}
