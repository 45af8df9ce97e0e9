package bravarix;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves a ref to the id of the commit it points to, peeling annotated tags.
 */
public final class RefCommitResolver
{
	private RefCommitResolver()
	{
	}

	/**
	 * @return null for a ref that points to nothing yet (an unborn branch).
	 */
	@Nullable
	public static GitObjectId resolve(Repository repository, Ref ref) throws IOException
	{
		// null for an unborn branch, which points to no object.
		ObjectId id = ref.getObjectId();
		if (id == null) {
			return null;
		}
		// The walk is closed once the commit is read.
		try (RevWalk walk = new RevWalk(repository)) {
			// Peels annotated tags down to the commit; a tag of a tree or blob throws
			// IncorrectObjectTypeException.
			RevCommit commit = walk.parseCommit(id);
			return ShaUtil.fromObjectId(commit);
		}
	}

	/**
	 * Every ref (and HEAD too when asked) with the commit it points to; refs to nothing or to
	 * something other than a commit are left out.
	 */
	public static Map<NamedRef, GitObjectId> resolve(GitRepo repository, boolean withHead) throws UserException
	{
		// Keeps the order of listRefs.
		Map<NamedRef, GitObjectId> resolved = new LinkedHashMap<>();
		try {
			for (Ref ref : GitRepo.listRefs(repository)) {
				// HEAD is left out unless withHead is set.
				if (!withHead && ref.getName().equals(Constants.HEAD)) {
					continue;
				}
				try {
					GitObjectId id = resolve(repository.getRepository(), ref);
					if (id != null) {
						// Unborn refs are left out.
						resolved.put(NamedRef.of(ref.getName()), id);
					}
				} catch (IncorrectObjectTypeException e) {
					// a tag of a tree or blob
				}
			}
		} catch (IOException e) {
			// Any read error fails the whole call, so no partial map is returned.
			throw new UserException(e);
		}
		return resolved;
	}

	public static Index<Sha, NamedRef> createIndex(Map<NamedRef, GitObjectId> resolved)
	{
		Index<Sha, NamedRef> index = Index.create();
		// Keyed by the sha of the commit each ref resolves to.
		resolved.forEach((ref, id) -> index.add(ShaUtil.fromAnyObjectId(ShaUtil.asSha(id)), ref));
		return index;
	}
}
