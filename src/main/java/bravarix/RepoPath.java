/*
 * Wraps a repository's file system path, dropping one trailing separator, and compares path
 * providers by their paths alone.
 */
package bravarix;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.exec.io.PathUtil;

public class RepoPath implements PathProvider
{
	private final Path path;

	/**
	 * Two nulls are equal and a single null is not; otherwise the paths decide, so different
	 * PathProvider types with equal paths match.
	 */
	public static boolean pathsEqual(@Nullable PathProvider a, @Nullable PathProvider b)
	{
		if (a == null && b == null) return true;
		if (a == null || b == null) return false;
		return Objects.equals(a.getPath(), b.getPath());
	}

	private static Path stripTrailingSeparator(Path path)
	{
		final String str = path.toString();
		// Only one trailing slash or backslash is removed, and only when the shortened path is
		// still absolute, so a root whose text ends in a separator is kept as is.
		if (str.endsWith("/") || str.endsWith("\\")) {
			final Path stripped = PathUtil.toPath(str.substring(0, str.length() - 1));
			if (stripped.isAbsolute()) path = stripped;
		}
		return path;
	}

	public RepoPath(@NotNull Path path)
	{
		this.path = stripTrailingSeparator(path);
	}

	@Override
	@NotNull
	public Path getPath()
	{
		return path;
	}

	@Override
	public String toString()
	{
		return path + FeatureFlags.describe(this);
	}
}
