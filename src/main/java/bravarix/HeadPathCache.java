/*
 * Lists every file path in the tree of the repository's HEAD commit, walking it recursively with
 * JGit, and keeps that list until HEAD points at another commit. The method is synchronized, so
 * concurrent callers share one cached list and one walk.
 */
package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;

/**
 * The file paths of the repository's HEAD, read again only when HEAD moved; the File|Open query proposes them.
 */
public class HeadPathCache {
	private GitObjectId head;
	private List<String> paths = List.of();

	@NotNull
	public synchronized List<String> getHeadPaths(@NotNull GitRepository repository) throws UserException {
		final GitObjectId current = repository.getHead();
		// A null HEAD gives no paths and leaves the cached list and id as they were.
		if (current == null) {
			return List.of();
		}
		if (!current.equals(head)) {
			final GitRepo repo = repository.getRepository();
			final List<String> read = new ArrayList<>();
			try (TreeWalk walk = repo.newTreeWalk()) {
				walk.addTree(GitRepo.getCommit(repo, ShaUtil.asSha(current)).getTree());
				walk.setRecursive(true);
				while (walk.next()) {
					read.add(walk.getPathString());
				}
			}
			catch (IOException e) {
				// Throwing here skips the two assignments below, so the old cache stays and the
				// next call walks again.
				throw new UserException(e);
			}
			paths = read;
			head = current;
		}
		return paths;
	}
}
