/*
 * Sends an optional HTTP ping to a URL taken from preferences, using GET by default or POST when
 * configured. fromConfig reads the URL and method once. A missing URL or an unknown method yields
 * an instance whose url is null, so ping then returns at once. Otherwise ping passes the URL
 * through CommandLineParser.parse with encodeTemplateValue as the callback and uses the first
 * result. It opens the connection through Connections with the given proxy and connection
 * settings, reads and discards the response, and logs any parse or I/O error instead of throwing
 * it.
 */
package bravarix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.List;

import com.miratra.exec.io.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseServerPing {
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.license.serverPing");

	@NotNull
	public static LicenseServerPing fromConfig() {
		String URL_PROP = "license.serverPing.url";

		String urlStr = Preferences.getString(URL_PROP, /* def= */ null);
		if (urlStr == null) {
			return new LicenseServerPing(false, /* url= */ null);
		}

		boolean post;
		// The method is matched ignoring case, and "get" is used when no method is set.
		String methodStr = Preferences.getString("license.serverPing.method", "get");
		if ("post".equalsIgnoreCase(methodStr)) {
			post = true;
		} else if ("get".equalsIgnoreCase(methodStr)) {
			post = false;
		} else {
			LOG.error("Invalid method '" + methodStr + "'");
			return new LicenseServerPing(false, /* url= */ null);
		}

		return new LicenseServerPing(post, urlStr);
	}

	private final boolean usePost;

	private final String url;

	private LicenseServerPing(boolean usePost, @Nullable String url) {
		this.usePost = usePost;
		this.url = url;
	}

	public void ping(@NotNull ProxySettings proxyManager, @NotNull ConnectionSettings patchesSource) {
		if (url == null) {
			return;
		}
		try {
			String urlStrTemplate = url;
			List<String> intermediate = CommandLineParser.parse(urlStrTemplate, LicenseServerPing::encodeTemplateValue, null);
			String urlStr = intermediate.get(0);
			LOG.debug("Pinging '" + urlStr + "'");
			HttpURLConnection connection;
			if (usePost) {
				URL url = new URL(urlStr);
				String query = Strings.nullToEmpty(url.getQuery());

				int split = urlStr.length() - query.length() - (url.getQuery() != null ? 1 : 0);
				URL base = new URL(urlStr.substring(0, split));
				connection = (HttpURLConnection) Connections.open(base, proxyManager, patchesSource);
				connection.setDoOutput(true);
				OutputStream pos = connection.getOutputStream();
				FileUtil.copyStream(new ByteArrayInputStream(query.getBytes(StandardCharsets.UTF_8)), pos);
				pos.flush();
			} else {
				URL url = new URL(urlStr);
				connection = (HttpURLConnection) Connections.open(url, proxyManager, patchesSource);
			}
			// Just copy the response to nowhere
			FileUtil.copyStream(connection.getInputStream(), OutputStream.nullOutputStream());
			connection.disconnect();
		} catch (ParseException | IOException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	/**
	 * Maps "email" to the product email, "prop.X" to system property X and "env.X" to environment
	 * variable X, using empty text when a property or variable is missing. Any other name becomes
	 * "?". The result is URL-encoded as UTF-8.
	 */
	private static String encodeTemplateValue(String name) {
		String value;
		if ("email".equals(name)) {
			value = Product.getEmail();
		} else if (name.startsWith("prop.")) {
			String prop = name.substring("prop.".length());
			value = Strings.nullToEmpty(System.getProperty(prop));
		} else if (name.startsWith("env.")) {
			String env = name.substring("env.".length());
			value = Strings.nullToEmpty(System.getenv(env));
		} else {
			value = "?";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Should never happen
			LOG.warn(e.getMessage());
			return value;
		}
	}
}
