/*
 * Checked UserException with the fixed message "Cancelled", optionally wrapping a cause.
 */
package bravarix;

public class OperationCancelledException extends UserException
{
	public OperationCancelledException()
	{
		super("Cancelled");
	}

	public OperationCancelledException(Throwable cause)
	{
		super("Cancelled", cause);
	}
}
