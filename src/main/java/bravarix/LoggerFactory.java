/*
 * Makes a new application Logger wrapper on each call, under the given name.
 */
package bravarix;

public final class LoggerFactory
{
	private LoggerFactory()
	{
	}

	public static Logger getLogger(String name)
	{
		return new Logger(name);
	}
}
