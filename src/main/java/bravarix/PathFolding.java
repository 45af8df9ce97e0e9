package bravarix;

/**
 * Folds the case of paths where the file system ignores it (Windows, macOS); the length stays
 * the same.
 */
public final class PathFolding
{
	private PathFolding()
	{
	}

	public static String fold(String path)
	{
		if (!Platform.isWindows() && !Platform.isMac()) {
			return path;
		}
		// Folds char by char, so the result has exactly as many chars as the input.
		char[] chars = path.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = Character.toLowerCase(chars[i]);
		}
		return new String(chars);
	}
}
