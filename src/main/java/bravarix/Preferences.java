/*
 * Every typed getter reads through getProperty, which checks a system property first and then the
 * cached stored Properties. getStored loads the settings file lazily and loads it again whenever
 * getSettingsDir resolves to another directory. setProperty changes the cached Properties and
 * writes the whole file back. setProperty relies on getStored having just set storedDir. Read and
 * write failures are logged, not thrown.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

/**
 * The application's preferences: stored in the settings directory, where a system property of the same key overrides
 * the stored value. The settings directory is taken from the system property {@value #SETTINGS_DIR_PROPERTY}, else
 * it is ".bravarix" in the user's home.
 */
public final class Preferences
{
	public static final String SETTINGS_DIR_PROPERTY = "bravarix.settingsDir";
	public static final String FILE_NAME = "preferences.properties";

	public static final String userHome = System.getProperty("user.home");
	public static final Path USER_HOME = Paths.get(userHome);

	private static Path storedDir;
	private static Properties stored;

	private Preferences()
	{
	}

	/**
	 * The property is read on every call, so changing it while running moves later reads and
	 * writes to the new directory.
	 */
	public static Path getSettingsDir()
	{
		String dir = System.getProperty(SETTINGS_DIR_PROPERTY);
		return dir != null ? Paths.get(dir) : USER_HOME.resolve(".bravarix");
	}

	public static String getPropertyName(String key)
	{
		return key;
	}

	@Nullable
	public static String getProperty(String key, @Nullable String def)
	{
		// A system property of the same key wins even after setProperty has stored another value.
		String value = System.getProperty(key);
		if (value == null) {
			value = getStored().getProperty(key);
		}
		return value != null ? value : def;
	}

	@Nullable
	public static String get(String key, @Nullable String def)
	{
		return getProperty(key, def);
	}

	@Nullable
	public static String getString(String key, @Nullable String def)
	{
		return getProperty(key, def);
	}

	@Nullable
	public static String getOrDefault(String key, @Nullable String def)
	{
		return getProperty(key, def);
	}

	public static boolean getBoolean(String key, boolean def)
	{
		String value = getProperty(key, null);
		// The value is trimmed, so " TRUE " gives true; any other text, such as "yes", gives false
		// rather than the default.
		return value != null ? Boolean.parseBoolean(value.trim()) : def;
	}

	public static int getInt(String key, int min, int max, int def)
	{
		String value = getProperty(key, null);
		if (value == null) {
			return def;
		}
		try {
			// Out-of-range numbers are clamped, not rejected: "70000" with a max of 65535 gives
			// 65535. Text that is not a number, such as "abc", gives def.
			return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
		}
		catch (NumberFormatException ex) {
			return def;
		}
	}

	/** Stores the value in the settings file. */
	public static synchronized void setProperty(String key, String value)
	{
		Properties properties = getStored();
		// The cache is updated before the write, so the new value is read back even if writing the
		// file fails.
		properties.setProperty(key, value);
		Path file = storedDir.resolve(FILE_NAME);
		try {
			// The directory may not exist yet on the first save.
			Files.createDirectories(storedDir);
			try (OutputStream out = Files.newOutputStream(file)) {
				properties.store(out, null);
			}
		}
		catch (IOException ex) {
			LoggerFactory.getLogger("bravarix.preferences").warn("Could not write " + file, ex);
		}
	}

	private static synchronized Properties getStored()
	{
		Path dir = getSettingsDir();
		// A null cache means nothing has been loaded yet. A changed directory drops the old values
		// instead of carrying them over.
		if (stored == null || !dir.equals(storedDir)) {
			storedDir = dir;
			stored = new Properties();
			Path file = dir.resolve(FILE_NAME);
			// A missing file leaves an empty Properties, so every lookup falls back to its
			// default.
			if (Files.isRegularFile(file)) {
				try (InputStream in = Files.newInputStream(file)) {
					stored.load(in);
				}
				catch (IOException ex) {
					LoggerFactory.getLogger("bravarix.preferences").warn("Could not read " + file, ex);
				}
			}
		}
		return stored;
	}
}
