package bravarix;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.Nullable;

/**
 * The parents of a commit in their stored order, the primary parent first.
 */
public final class CommitOrder
{
	private CommitOrder()
	{
	}

	@Nullable
	public static RevCommit[] getParents(RevCommit commit)
	{
		return commit.getParents();
	}

	/**
	 * Returns the same array as getParents; the stored order already puts the primary parent
	 * first.
	 */
	@Nullable
	public static RevCommit[] orderParents(RevCommit commit)
	{
		return commit.getParents();
	}
}
