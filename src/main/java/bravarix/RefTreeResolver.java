package bravarix;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves a ref to the id of the commit it points to, peeling annotated tags.
 */
public final class RefTreeResolver
{
	private RefTreeResolver()
	{
	}

	/**
	 * @return null for a ref that points to nothing yet (an unborn branch).
	 */
	@Nullable
	public static TreeId resolve(Repository repository, Ref ref) throws IOException
	{
		ObjectId id = ref.getObjectId();
		if (id == null) {
			return null;
		}
		try (RevWalk walk = new RevWalk(repository)) {
			RevCommit commit = walk.parseCommit(id);
			return ShaUtil.fromObjectId(commit);
		}
	}
}
