package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A path inside a repository, with "/" between its segments, such as "src/Main.java". The root is the empty path.
 */
public final class TreePath
{
	/**
	 * Every empty or "/" input maps to this one instance, so isRoot() and equals() agree for all
	 * spellings of the root.
	 */
	private static final TreePath ROOT = new TreePath("");

	private final String path;

	private TreePath(String path)
	{
		this.path = path;
	}

	/**
	 * Strips a leading "/" and the trailing "/" of the given path.
	 */
	@NotNull
	public static String normalize(@NotNull String path)
	{
		int start = path.startsWith("/") ? 1 : 0;
		// The length check keeps "/" from ending before it starts: start 1, end 1, giving "". Only
		// one slash is stripped at each end: "/a/b/" gives "a/b", "//a" gives "/a".
		int end = path.length() > start && path.endsWith("/") ? path.length() - 1 : path.length();
		return path.substring(start, end);
	}

	@NotNull
	public static TreePath of(@NotNull String path)
	{
		String normalized = normalize(path);
		return normalized.isEmpty() ? ROOT : new TreePath(normalized);
	}

	/**
	 * For a path as Git writes it.
	 */
	@NotNull
	public static TreePath fromPath(@NotNull String gitPath)
	{
		return of(gitPath);
	}

	@NotNull
	public static TreePath create(@NotNull String path)
	{
		return of(path);
	}

	@NotNull
	public static TreePath get(@NotNull String path)
	{
		return of(path);
	}

	/**
	 * The file system path of the tree path below the given directory.
	 */
	@NotNull
	public static Path resolveIn(@NotNull Path dir, @NotNull TreePath treePath)
	{
		// The root maps to the directory itself.
		return treePath.isRoot() ? dir : dir.resolve(treePath.path);
	}

	@NotNull
	public String getPath()
	{
		return path;
	}

	/**
	 * The last segment.
	 */
	@NotNull
	public String getName()
	{
		// A top-level path has no slash and is its own name; the root gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The path's directory; the root for a top-level path.
	 */
	@NotNull
	public TreePath getParent()
	{
		final int slash = path.lastIndexOf('/');
		// The root's parent is the root again.
		return slash < 0 ? ROOT : new TreePath(path.substring(0, slash));
	}

	@NotNull
	public String getParentPath()
	{
		return getParent().getPath();
	}

	public boolean isRoot()
	{
		return path.isEmpty();
	}

	@NotNull
	public String[] getSegments()
	{
		// Handled apart because "".split("/") yields one empty segment, not none.
		return isRoot() ? new String[0] : path.split("/");
	}

	@Override
	public boolean equals(Object obj)
	{
		// Compared by normalized text, so "a/" and "/a" are equal.
		return obj instanceof TreePath && path.equals(((TreePath)obj).path);
	}

	@Override
	public int hashCode()
	{
		return path.hashCode();
	}

	@Override
	public String toString()
	{
		return path;
	}
}
