/*
 * Immutable value pairing a commit id with a tree path, used as an equality key for one path at
 * one commit.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class RepoRef
{
	private final GitObjectId commit;

	private final TreePath path;

	public RepoRef(@NotNull GitObjectId commit, @NotNull TreePath path)
	{
		this.commit = commit;
		this.path = path;
	}

	@Override
	public boolean equals(Object obj)
	{
		// The exact class check means a subclass instance never equals a RepoRef; hashCode XORs
		// both parts, consistent with equals.
		if (obj == null || obj.getClass() != RepoRef.class) return false;
		final RepoRef other = (RepoRef)obj;
		return commit.equals(other.commit) && path.equals(other.path);
	}

	@Override
	public int hashCode()
	{
		return commit.hashCode() ^ path.hashCode();
	}

	@Override
	public String toString()
	{
		// Rendered as path@commit.
		return path + "@" + commit;
	}

	@NotNull
	public GitObjectId getCommit()
	{
		return commit;
	}

	@NotNull
	public TreePath getPath()
	{
		return path;
	}
}
