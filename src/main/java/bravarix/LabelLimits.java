package bravarix;

/**
 * Lengths above which labels take their short form.
 */
public final class LabelLimits {
	/**
	 * Above 40 means a label of exactly 40 keeps its full form.
	 */
	public static final int MAX_LENGTH = 40;

	private LabelLimits() {
	}
}
