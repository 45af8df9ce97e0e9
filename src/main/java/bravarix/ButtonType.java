package bravarix;

/**
 * The role of a dialog button: the affirmation is the default button, a cancel button is pressed by closing the
 * dialog.
 */
public enum ButtonType
{
	AFFIRMATION,
	CANCEL
}
