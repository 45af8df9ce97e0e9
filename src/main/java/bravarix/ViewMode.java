package bravarix;

/**
 * Which parents the log graph follows: all of them.
 */
public enum ViewMode {
	ALL_PARENTS;

	public static ViewMode of(GitRepo repository) {
		// The repository is not consulted; every repository gets ALL_PARENTS.
		return ALL_PARENTS;
	}
}
