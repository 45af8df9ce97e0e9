package bravarix;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the program's connections to servers, through the proxy and with the connection settings.
 */
public final class Connections
{
	private Connections()
	{
	}

	@NotNull
	public static URLConnection open(@NotNull URL url, @NotNull ProxySettings proxySettings, @NotNull ConnectionSettings connectionSettings) throws IOException
	{
		// The proxy is chosen for this particular URL.
		final URLConnection connection = url.openConnection(proxySettings.getProxy(url));
		// openConnection does not connect, so the settings still take effect here.
		connectionSettings.configure(connection);
		return connection;
	}
}
