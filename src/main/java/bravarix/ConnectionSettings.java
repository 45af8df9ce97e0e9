package bravarix;

import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * How the program's HTTP connections are made: the time they may take ("connection.timeoutSeconds") and the name
 * the program gives itself to the server.
 */
public final class ConnectionSettings
{
	private final int timeoutMillis;

	/**
	 * Milliseconds, used both for connecting and for reading.
	 */
	public ConnectionSettings(int timeoutMillis)
	{
		this.timeoutMillis = timeoutMillis;
	}

	@NotNull
	public static ConnectionSettings fromPreferences()
	{
		// The preference is in seconds, bounded to 1 to 3600 with 30 as default, so 30 gives 30000
		// ms.
		return new ConnectionSettings(1000 * Preferences.getInt("connection.timeoutSeconds", 1, 3600, 30));
	}

	/** Sets the timeouts and the agent on a connection not yet connected. */
	public void configure(@NotNull URLConnection connection)
	{
		// The same limit applies separately to the connect and to each read.
		connection.setConnectTimeout(timeoutMillis);
		connection.setReadTimeout(timeoutMillis);
		connection.setRequestProperty("User-Agent", Product.getName() + "/" + BuildInfo.getInstance().getDisplayedVersion());
	}
}
