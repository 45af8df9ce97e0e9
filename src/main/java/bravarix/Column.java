package bravarix;

/**
 * The columns of a line history table.
 */
public enum Column {
	COMMIT("Commit", 80), AUTHOR("Author", 120), DATE("Date", 120), SUMMARY("Summary", 240);

	final String title;
	final int width;

	Column(String title, int width) {
		this.title = title;
		this.width = width;
	}
}
