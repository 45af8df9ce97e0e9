package bravarix;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * The newest version the update server offers: its version, build and where its bundle is.
 */
public final class UpdateInfo
{
	private final String version;
	private final int build;
	private final URL bundleUrl;

	public UpdateInfo(@NotNull String version, int build, @NotNull URL bundleUrl)
	{
		this.version = version;
		this.build = build;
		this.bundleUrl = bundleUrl;
	}

	/**
	 * Reads the server's answer: the keys "version", "build" and "bundle" (a URL relative to the server's).
	 */
	@NotNull
	public static UpdateInfo parse(@NotNull Properties answer, @NotNull URL server) throws MalformedURLException
	{
		final String version = answer.getProperty("version");
		final String build = answer.getProperty("build");
		final String bundle = answer.getProperty("bundle");
		// A missing key is reported as MalformedURLException too, so callers handle a single
		// exception type.
		if (version == null || build == null || bundle == null) {
			throw new MalformedURLException("The update server's answer lacks version, build or bundle.");
		}
		try {
			// Each value is trimmed. The bundle is resolved against the server URL, so a relative
			// name replaces the server URL's last segment and an absolute URL is taken as is.
			return new UpdateInfo(version.trim(), Integer.parseInt(build.trim()), new URL(server, bundle.trim()));
		}
		catch (NumberFormatException ex) {
			// A build such as "12a" fails here, and the message shows the untrimmed value.
			throw new MalformedURLException("The update server's build is no number: " + build);
		}
	}

	@NotNull
	public String getVersion()
	{
		return version;
	}

	public int getBuild()
	{
		return build;
	}

	@NotNull
	public URL getBundleUrl()
	{
		return bundleUrl;
	}
}
