package bravarix;

/**
 * What a button does when pressed, with its code, before its dialog closes with that code.
 */
public interface ButtonCallback
{
	void pressed(int code);

	/** The button does nothing beyond closing its dialog. */
	static ButtonCallback createDefault()
	{
		return code -> {
		};
	}
}
