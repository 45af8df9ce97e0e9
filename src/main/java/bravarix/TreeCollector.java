package bravarix;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the part of the cached commit graph below a set of commits (the commits and all their
 * ancestors) and hands it out as a span walked children first (direction 1).
 */
public class TreeCollector {
	public interface Span {
		void perform(@NotNull RevisionVisitor visitor);
	}

	public interface SpanConsumer {
		void accept(@NotNull Span span, @NotNull NodeCacheView view, int direction);
	}

	private final RepositoryNodeCache cache;

	/**
	 * The log graph follows all parents, the only view mode there is.
	 */
	public TreeCollector(@NotNull RepositoryNodeCache cache, @NotNull ViewMode viewMode) {
		this.cache = cache;
	}

	public void collect(@NotNull Set<GitObjectId> ids, @NotNull SpanConsumer consumer) {
		NodeCacheView view = cache.getView();
		Set<CommitParents> subtree = new HashSet<>();
		Deque<CommitParents> pending = new ArrayDeque<>();
		for (GitObjectId id : ids) {
			// Ids missing from the cached graph are skipped without notice.
			CommitParents node = view.find(ShaUtil.asSha(id));
			if (node != null) {
				pending.push(node);
			}
		}
		while (!pending.isEmpty()) {
			CommitParents node = pending.pop();
			// add returns false for a commit already collected, so shared ancestors are expanded
			// only once.
			if (subtree.add(node)) {
				for (CommitParents parent : CommitParents.getParents(node)) {
					pending.push(parent);
				}
			}
		}
		List<CommitParents> order = new ArrayList<>(subtree);
		// Sorted by descending index, the order the span hands out as direction 1.
		order.sort(Comparator.comparingInt(CommitParents::getIndex).reversed());
		consumer.accept(visitor -> {
			for (CommitParents node : order) {
				// The visitor returns false to stop the span early.
				if (!visitor.accept(node)) {
					break;
				}
			}
		}, view, 1);
	}
}
