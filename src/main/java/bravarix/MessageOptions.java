package bravarix;

/**
 * How much of a commit message a row's text shows.
 */
public enum MessageOptions {
	/**
	 * Shows only the summary of the message, while FULL shows all of it.
	 */
	SUMMARY,
	FULL
}
