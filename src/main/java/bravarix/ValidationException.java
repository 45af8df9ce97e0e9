package bravarix;

/**
 * Invalid input; the message is shown to the user.
 */
public class ValidationException extends Exception
{
	public ValidationException(String message)
	{
		// The message is shown to the user as is.
		super(message);
	}
}
