package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * Rows of a view by their index.
 */
public interface ItemRepository {
	/**
	 * May return null, so callers must handle an index with no row.
	 */
	@Nullable
	Object getById(int id);
}
