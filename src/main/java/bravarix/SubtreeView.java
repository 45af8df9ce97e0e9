package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The part of the commit graph a span covers: the requested commits and all their ancestors.
 */
public class SubtreeView {
	/**
	 * Hands each parent of the node to the consumer (with its position and the parent count) until
	 * the consumer returns false.
	 */
	public void walk(@NotNull CommitParents node, @NotNull ParentConsumer consumer) {
		node.forEachParent(consumer);
	}
}
