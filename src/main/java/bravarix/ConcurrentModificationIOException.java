package bravarix;

import java.io.IOException;

/**
 * Exception thrown if the cache file was modified concurrently.
 */
public class ConcurrentModificationIOException extends IOException
{
	public ConcurrentModificationIOException ( final String message )
	{
		super ( message );
	}
}
