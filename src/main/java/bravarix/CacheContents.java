package bravarix;

import java.util.BitSet;
import java.util.Map;

/**
 * What readCacheData reads from a cache file: the nodes sorted by id and their parents as
 * positions in that list, still to be linked.
 */
final class CacheContents {
	private final SortedNodeList nodes;
	private final int[] firstParents;
	private final int[] secondParents;
	private final BitSet multiParentIds;
	private final Map<Integer, int[]> multiParents;

	CacheContents(SortedNodeList nodes, int[] firstParents, int[] secondParents, BitSet multiParentIds, Map<Integer, int[]> multiParents) {
		this.nodes = nodes;
		this.firstParents = firstParents;
		this.secondParents = secondParents;
		this.multiParentIds = multiParentIds;
		this.multiParents = multiParents;
	}

	SortedNodeList getNodes() {
		return nodes;
	}

	int[] getFirstParents() {
		return firstParents;
	}

	int[] getSecondParents() {
		return secondParents;
	}

	BitSet getMultiParentIds() {
		return multiParentIds;
	}

	Map<Integer, int[]> getMultiParents() {
		return multiParents;
	}
}
