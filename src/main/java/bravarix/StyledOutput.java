package bravarix;

/**
 * Text written in runs of numbered styles: 0 plain, 1 the commit id, 2 notes.
 */
public interface StyledOutput {
	/**
	 * Takes the numbers of the class comment: 0, 1 or 2.
	 */
	void setStyle(int style);

	void append(String text);
}
