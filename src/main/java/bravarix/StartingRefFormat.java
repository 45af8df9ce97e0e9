package bravarix;

/**
 * How a ref that only starts at a commit is shown next to the one that changed it.
 */
public enum StartingRefFormat {
	NONE("none"),
	SHORT("short"),
	FULL("full");

	/**
	 * Lowercase text of each constant; name() gives the uppercase form.
	 */
	public final String id;

	StartingRefFormat(String id) {
		this.id = id;
	}
}
