package bravarix;

import java.util.Comparator;
import java.util.PriorityQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits to walk, children before parents: by descending topo index of the node cache. Commits
 * the cache holds no index for are newer than the indexed ones and come first, newest commit
 * time first.
 */
class CommitQueue {
	private final NodeCacheView cache;
	private final PriorityQueue<CommitNode> queue = new PriorityQueue<>(Comparator.comparingLong((CommitNode node) -> node.sortKey).reversed());

	CommitQueue(@NotNull NodeCacheView cache) {
		this.cache = cache;
	}

	/**
	 * The commit must be parsed. Its sort key is kept in the node.
	 */
	void add(@NotNull CommitNode node) {
		// -1 means no key yet; a node added again keeps the key it got the first time.
		if (node.sortKey == -1) {
			CommitParents cached = cache.find(node);
			// Indexed commits keep their topo index, at most Integer.MAX_VALUE; unindexed ones
			// sort above all of them, e.g. commit time 1000 gives 2^31 + 1000.
			node.sortKey = cached != null && !cached.isUnindexed() ? cached.getIndex() : Integer.MAX_VALUE + 1L + node.getCommitTime();
		}
		queue.add(node);
	}

	@Nullable
	CommitNode poll() {
		return queue.poll();
	}
}
