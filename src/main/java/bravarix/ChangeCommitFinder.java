package bravarix;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the commit that last changed a file, walking back from a commit.
 */
public class ChangeCommitFinder {
	private final GitRepository repository;

	public ChangeCommitFinder(@NotNull GitRepository repository) {
		this.repository = repository;
	}

	/**
	 * @return the newest commit, at or before the ref's commit, that changed the ref's path, or
	 *         null if no commit did
	 */
	@Nullable
	public GitObjectId findChangeCommit(@NotNull RepoRef ref, @NotNull ParentMode parentMode, @NotNull TaskMonitor monitor) {
		final GitObjectId[] found = new GitObjectId[1];
		new CommitHistoryWalker(parentMode, CommitNode::new, false, false).walkHistory(repository, Collections.singletonList(ref), (commit, paths, parents, changed) -> {
			if (changed) {
				found[0] = ShaUtil.fromObjectId(commit);
			}
			return !changed;
		}, monitor);
		return found[0];
	}
}
