package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the build's version, number and time from a properties resource with the keys "version", "buildNumber" and
 * "buildTime" (yyyy-MM-dd HH:mm).
 */
public final class BuildMetadataLoader
{
	private BuildMetadataLoader()
	{
	}

	@NotNull
	public static BuildMetadata load(@NotNull String resource)
	{
		final URL url = ResourceLocator.find(BuildMetadataLoader.class, resource);
		if (url == null) {
			throw new ActionNotFoundException("missing resource " + resource);
		}
		final Properties properties = new Properties();
		try (InputStream in = url.openStream()) {
			properties.load(in);
			return new BuildMetadata(properties.getProperty("version").trim(),
			                         Integer.parseInt(properties.getProperty("buildNumber").trim()),
			                         new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(properties.getProperty("buildTime").trim()));
		}
		catch (IOException | ParseException ex) {
			throw new ActionNotFoundException(ex);
		}
	}
}
