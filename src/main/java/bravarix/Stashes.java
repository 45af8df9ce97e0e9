package bravarix;

/**
 * The fourth source of changes for previous/next change (see {@link Branches}); as the repository's stashes
 * setting it also says whether the window's toolbar shows.
 */
public class Stashes extends Commits {
	/** The preference "toolbar.visible", shown by default. */
	public boolean getVisible() {
		// Read on every call, so a changed preference applies at once.
		return Preferences.getBoolean("toolbar.visible", true);
	}
}
