package bravarix;

import java.util.List;

/**
 * Receives each commit of a CommitHistoryWalker walk once, children first.
 */
interface HistoryProcessor {
	/**
	 * @param paths           the segments of each path tracked at the commit
	 * @param followedParents the parents the walk goes on with
	 * @param changed         whether the commit changed the paths
	 * @return false to stop the walk
	 */
	boolean process(CommitNode commit, String[][] paths, List<CommitNode> followedParents, boolean changed);
}
