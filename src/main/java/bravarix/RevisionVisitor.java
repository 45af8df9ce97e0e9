package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Visits the commits of a span; returning false stops the walk.
 */
public interface RevisionVisitor {
	/**
	 * Return true to keep walking; returning false ends the walk at this node.
	 */
	boolean accept(@NotNull CommitParents node);
}
