package bravarix;

/**
 * How a ref label is drawn.
 */
public enum RefStyle {
	/**
	 * Only one style exists, so every label is drawn the same way.
	 */
	DEFAULT
}
