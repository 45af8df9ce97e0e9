package bravarix;

/**
 * An action id that is registered twice, or an action that has no id.
 */
public class DuplicateActionException extends RuntimeException
{
	/**
	 * Unchecked, so code that registers actions need not declare it.
	 */
	public DuplicateActionException(String message)
	{
		super(message);
	}
}
