package bravarix;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;

/**
 * Lets a tree walk through the entries on the way to one path and the path itself.
 */
public final class PathFilter extends TreeFilter
{
	private final String path;
	private final byte[] rawPath;
	private final boolean stopAtFiles;

	PathFilter(String path, boolean stopAtFiles)
	{
		this.path = path;
		this.rawPath = Constants.encode(path);
		this.stopAtFiles = stopAtFiles;
	}

	/**
	 * @param stopAtFiles whether a file that stands where a directory of the path is expected matches as well.
	 */
	public static PathFilter create(String path, boolean stopAtFiles)
	{
		return new PathFilter(path, stopAtFiles);
	}

	@Override
	public boolean include(TreeWalk walker)
	{
		// isPathPrefix gives 0 for the path itself, for a directory on the way to it and for an
		// entry below it, so only those are let through.
		return walker.isPathPrefix(rawPath, rawPath.length) == 0;
	}

	/**
	 * Whether the walk stands on the path itself.
	 */
	public boolean matches(TreeWalk walker)
	{
		String current = walker.getPathString();
		// With stopAtFiles a file "src" matches the path "src/Main.java"; the added "/" keeps a
		// file "sr" or "srcx" from matching.
		return current.equals(path) || stopAtFiles && !walker.isSubtree() && path.startsWith(current + "/");
	}

	/**
	 * Whether the given path holds this filter's path as a part, as a search pattern matches paths.
	 */
	public boolean matches(String path)
	{
		// A plain substring test: "Main" matches "src/Main.java".
		return path.contains(this.path);
	}

	@Override
	public boolean shouldBeRecursive()
	{
		// The walk is not made recursive for this filter.
		return false;
	}

	@Override
	public TreeFilter clone()
	{
		// All fields are final and nothing is kept per walk, so one instance can serve every walk.
		return this;
	}
}
