package bravarix;

import java.io.IOException;

/**
 * The user refused to run the update with administrator rights, or the launched update asked not to go on.
 */
public class ElevationCancelledException extends IOException
{
	/**
	 * As an IOException it is caught by code that handles the update's I/O errors.
	 */
	public ElevationCancelledException()
	{
		super("The update was not run with administrator rights.");
	}
}
