package bravarix;

import java.util.List;

import org.jetbrains.annotations.Nullable;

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

	/**
	 * The commit's details, or null while they are not loaded.
	 */
	@Nullable
	Revision getCommitInfo();
}
