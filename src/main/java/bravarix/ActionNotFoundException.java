package bravarix;

/**
 * Thrown where the code reaches a state it does not support.
 */
public class ActionNotFoundException extends RuntimeException
{
	/**
	 * This is unchecked, so callers need not declare it.
	 */
	public ActionNotFoundException()
	{
	}

	public ActionNotFoundException(String message)
	{
		super(message);
	}

	public ActionNotFoundException(Throwable cause)
	{
		super(cause);
	}
}
