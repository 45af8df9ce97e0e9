package bravarix;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where an update goes: the folder it is downloaded and prepared in ("update" in the settings directory) and the
 * installation it replaces (the setting "update.installDir", else the folder the program runs from). The scripts
 * and files the launchers write there start with {@link #getFilePrefix()}.
 */
public final class LauncherPaths
{
	/** Folders put before PATH for the programs the launchers' scripts call, such as pkexec. */
	static final String SEARCH_PATH_KEY = "update.launcherPath";

	private final Path updateDir;
	private final Path installDir;

	public LauncherPaths(@NotNull Path updateDir, @NotNull Path installDir)
	{
		this.updateDir = updateDir;
		this.installDir = installDir;
	}

	@NotNull
	public static LauncherPaths fromPreferences()
	{
		final String install = Preferences.getString("update.installDir", null);
		// The update folder always sits under the settings directory. Only the install folder can
		// come from the setting.
		return new LauncherPaths(Preferences.getSettingsDir().resolve("update"), install != null ? Paths.get(install) : getProgramDir());
	}

	private static Path getProgramDir()
	{
		try {
			// The code source is the jar or the classes folder, and its parent is the folder
			// holding it. For example, app/lib.jar gives app.
			return Paths.get(LauncherPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
		}
		catch (URISyntaxException ex) {
			// Unchecked, so a failure surfaces at fromPreferences.
			throw new IllegalStateException(ex);
		}
	}

	@NotNull
	public Path getUpdateDir()
	{
		return updateDir;
	}

	@NotNull
	public Path getInstallDir()
	{
		return installDir;
	}

	/** One of the update's files in the update folder. */
	@NotNull
	public Path getFile(@NotNull String name)
	{
		// For example, "run.sh" gives updateDir/sy-run.sh.
		return resolveIn(updateDir, getFilePrefix() + name);
	}

	@NotNull
	public static Path resolveIn(@NotNull Path dir, @NotNull String name)
	{
		// Path.resolve returns an absolute name as it is, ignoring dir.
		return dir.resolve(name);
	}

	@NotNull
	public static Path resolvePath(@NotNull Path dir, @NotNull String name)
	{
		return resolveIn(dir, name);
	}

	@NotNull
	public static String getFilePrefix()
	{
		return "sy-";
	}

	/** The tag of a status line about starting the installed program directly. */
	@NotNull
	public static String getDirectTag()
	{
		return "direct";
	}

	@NotNull
	public static String getUpdaterName()
	{
		// The same "direct" tag as getDirectTag.
		return getDirectTag();
	}

	/** Appends "NAME=value " when the variable is set. */
	public static void appendEnvironmentVariable(@NotNull String name, @NotNull StringBuilder out)
	{
		final String value = System.getenv(name);
		// An unset variable adds nothing; an empty one adds NAME=''.
		if (value != null) {
			// Each ' in the value becomes '\'' so the shell keeps it. For example, it's becomes
			// 'it'\''s'.
			out.append(name).append("='").append(value.replace("'", "'\\''")).append("' ");
		}
	}

	/** Starts the process, with the folders of the setting {@value #SEARCH_PATH_KEY} before PATH; null if it can't be started. */
	@Nullable
	public static Process startProcess(@NotNull ProcessBuilder builder)
	{
		final String searchPath = Preferences.getString(SEARCH_PATH_KEY, null);
		if (searchPath != null) {
			// When PATH is set, the setting goes first: setting "/a" and PATH "/usr/bin" give
			// "/a:/usr/bin" on Unix. Without PATH, the setting alone becomes PATH.
			builder.environment().merge("PATH", searchPath, (path, first) -> first + File.pathSeparator + path);
		}
		try {
			return builder.start();
		}
		catch (IOException ex) {
			// Logged and null returned, so callers must check for null.
			Build.getLog().error("Could not start " + builder.command(), ex);
			return null;
		}
	}
}
