/*
 * Checked exception with a message plus an optional user message derived from its cause.
 */
package bravarix;

import java.net.UnknownHostException;

import org.jetbrains.annotations.Nullable;

public class UserException extends Exception
{
	private final String userMessage;

	protected UserException()
	{
		userMessage = null;
	}

	public UserException(String message)
	{
		super(message);
		userMessage = null;
	}

	public UserException(String message, @Nullable Throwable cause)
	{
		super(message, cause);
		// With a cause, the user message is the cause's message, reworded for unknown hosts; with
		// a null cause it stays null.
		userMessage = cause != null ? extractMessage(cause) : null;
	}

	public UserException(Throwable cause)
	{
		super(extractMessage(cause), cause);
		// Here the exception message comes from the cause, while the user message is set only for
		// a DetailedIOException, from its detail message.
		userMessage = cause instanceof DetailedIOException ? ((DetailedIOException)cause).getDetailMessage() : null;
	}

	@Nullable
	public String getUserMessage()
	{
		return userMessage;
	}

	private static String extractMessage(Throwable t)
	{
		// For an UnknownHostException whose message is x, the result is "Unknown host 'x'."
		if (t instanceof UnknownHostException) {
			return "Unknown host '" + t.getMessage() + "'.";
		}
		return t.getMessage();
	}
}
