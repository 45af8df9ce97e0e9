package bravarix;

/**
 * An error that can describe itself for a report.
 */
public interface ErrorDetails
{
	/**
	 * Returns the text this error adds to a report.
	 */
	String describe();
}
