package bravarix;

/**
 * The looks of hint texts.
 */
public enum Styles
{
	/** The dialog's own text colours. */
	DEFAULT
}
