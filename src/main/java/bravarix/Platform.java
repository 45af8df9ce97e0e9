package bravarix;

import java.util.Locale;

/**
 * The operating system the program runs on.
 */
public final class Platform
{
	/**
	 * Read once when the class loads; a missing os.name gives "", for which every isX check is
	 * false.
	 */
	private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

	private Platform()
	{
	}

	public static boolean isWindows()
	{
		// Lowercased with Locale.ROOT, so the prefix test doesn't depend on the default locale.
		return OS.startsWith("windows");
	}

	public static boolean isMac()
	{
		return OS.startsWith("mac");
	}

	public static boolean isLinux()
	{
		return OS.startsWith("linux");
	}

	/**
	 * Whether the system's own tab folders suit the platform better than the ones the program paints.
	 */
	public static boolean prefersNativeTabs()
	{
		return isMac();
	}

	/**
	 * Whether the system can show dark menus and title bars: only Windows has them.
	 */
	public static boolean supportsDarkMode()
	{
		return isWindows();
	}

	public static boolean isUnixLike()
	{
		// Anything that is not Windows counts, including an unknown or empty os.name.
		return !isWindows();
	}

	/**
	 * A development build, set by the system property "bravarix.development".
	 */
	public static boolean isDevelopment()
	{
		// Boolean.getBoolean is true only when the property equals "true", ignoring case.
		return Boolean.getBoolean("bravarix.development");
	}

	/**
	 * A standalone run leaves out the window's Exit, Commits, Customize Accelerators and History panels; set by the
	 * system property "bravarix.standalone".
	 */
	public static boolean isStandalone()
	{
		return Boolean.getBoolean("bravarix.standalone");
	}

	/**
	 * Whether a file name's bytes in the platform's own encoding may differ from its UTF-8 bytes.
	 */
	public static boolean isNativeEncodingRelevant()
	{
		// Same systems as PathFolding folds case for.
		return isWindows() || isMac();
	}
}
