package bravarix;

import java.util.List;

/**
 * Receives each commit of a TopoOrderHistoryWalker walk once, children first.
 */
interface HistoryVisitor {
	/**
	 * @param changes       one record per path tracked at the commit
	 * @param tracedParents the parents the walk goes on with
	 * @param changed       whether the commit changed the paths
	 * @return false to stop the walk
	 */
	boolean visit(CommitNode node, ChangeRecord[] changes, List<CommitNode> tracedParents, boolean changed);
}
