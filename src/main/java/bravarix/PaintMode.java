package bravarix;

/**
 * How a single row is painted.
 */
public enum PaintMode {
	NORMAL,
	/**
	 * A row is painted either plain or selected; there is no third mode.
	 */
	SELECTED
}
