package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * A row that stands for a file at a commit.
 */
public interface RepoItem {
	/**
	 * May be null, so callers must check before use.
	 */
	@Nullable
	RepoRef getRepoRef();

	SelectionState getSelectionState();
}
