package bravarix;

import java.util.List;

/**
 * The row of one commit in the commit graph.
 */
public interface CommitRow extends GraphItem, RowItem {
	/**
	 * Whether the commit lies on the first-parent line of HEAD.
	 */
	boolean isHead();

	/**
	 * The parent rows, the first parent first.
	 */
	List getParents();
}
