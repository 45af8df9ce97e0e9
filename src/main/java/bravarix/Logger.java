/*
 * Maps the application's log levels onto java.util.logging: trace to FINEST, debug and exception
 * to FINE, info to INFO, warn to WARNING, and error and e to SEVERE.
 */
package bravarix;

import java.util.function.Supplier;
import java.util.logging.Level;

/**
 * A named logger of the application, written over java.util.logging.
 */
public final class Logger
{
	private final java.util.logging.Logger delegate;

	Logger(String name)
	{
		delegate = java.util.logging.Logger.getLogger(name);
	}

	public boolean isDebugEnabled()
	{
		return delegate.isLoggable(Level.FINE);
	}

	public void trace(String message, Throwable t)
	{
		delegate.log(Level.FINEST, message, t);
	}

	public void debug(String message)
	{
		delegate.fine(message);
	}

	public void debug(Supplier<String> message)
	{
		// The supplier is called only when FINE is loggable, so a costly message is not built
		// otherwise.
		delegate.fine(message);
	}

	public void debug(String message, Throwable t)
	{
		delegate.log(Level.FINE, message, t);
	}

	public void info(String message)
	{
		delegate.info(message);
	}

	public void warn(String message)
	{
		delegate.warning(message);
	}

	public void warn(String message, Throwable t)
	{
		delegate.log(Level.WARNING, message, t);
	}

	public void error(String message)
	{
		delegate.severe(message);
	}

	public void error(String message, Throwable t)
	{
		delegate.log(Level.SEVERE, message, t);
	}

	public void error(Throwable t)
	{
		// String.valueOf makes a throwable without a message log the text null.
		delegate.log(Level.SEVERE, String.valueOf(t.getMessage()), t);
	}

	public void e(String message)
	{
		error(message);
	}

	public void e(String message, Throwable t)
	{
		error(message, t);
	}

	/**
	 * A diagnostic with its stack trace, at debug level.
	 */
	public void exception(Supplier<String> message, Throwable t)
	{
		// Checked first so the supplier is not evaluated when FINE is off.
		if (delegate.isLoggable(Level.FINE)) {
			delegate.log(Level.FINE, message.get(), t);
		}
	}
}
