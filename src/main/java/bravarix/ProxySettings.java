/*
 * Picks the proxy for a URL. A configured host always wins. Without one, the default
 * ProxySelector's first choice is used, or a direct connection.
 */
package bravarix;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The proxy that outgoing HTTP connections go through: the preference "proxy.host" (with "proxy.port") names one;
 * without it the system's proxy selection applies.
 */
public final class ProxySettings
{
	private final String host;
	private final int port;

	public ProxySettings(@NotNull String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	@NotNull
	public static ProxySettings fromPreferences()
	{
		// The port is clamped to 1..65535 and is 8080 when not set. A blank host turns the
		// configured proxy off.
		return new ProxySettings(Strings.nullToEmpty(Preferences.getString("proxy.host", "")).trim(), Preferences.getInt("proxy.port", 1, 65535, 8080));
	}

	@NotNull
	public Proxy getProxy(@NotNull URL url)
	{
		if (!host.isEmpty()) {
			// An unresolved address leaves the host name to be looked up when the connection is
			// made.
			return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
		}
		try {
			final List<Proxy> proxies = ProxySelector.getDefault().select(url.toURI());
			return proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
		}
		catch (URISyntaxException | IllegalArgumentException ex) {
			// A URL that cannot become a URI falls back to a direct connection.
			return Proxy.NO_PROXY;
		}
	}
}
