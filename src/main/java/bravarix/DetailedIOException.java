/*
 * IOException carrying an extra detail message, which UserException(Throwable) copies as its user
 * message.
 */
package bravarix;

import java.io.IOException;

public class DetailedIOException extends IOException
{
	private String detailMessage;

	public String getDetailMessage()
	{
		return detailMessage;
	}
}
