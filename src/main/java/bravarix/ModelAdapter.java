package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells a history view what each of its rows is: the item, its details, and whether it can be selected, expanded
 * or highlighted.
 */
public abstract class ModelAdapter<T> {
	protected final LineHistoryModel model;

	/** An adapter for the rows of a view in the parent. */
	protected ModelAdapter(@NotNull Composite parent, @NotNull LineHistoryModel model) {
		// The parent is not kept. Only the model is stored.
		this.model = model;
	}

	/**
	 * May return null, so callers must check before using the item.
	 */
	@Nullable
	public abstract T getItem(int id, ItemRepository repo);

	protected abstract Detail getPrimaryDetail(T item);

	protected abstract Detail getSecondaryDetail(T item);

	protected abstract Detail getTertiaryDetail(T item);

	/** Whether selecting the row selects the item itself rather than its line. */
	protected abstract boolean isSelectable(T item);

	protected abstract boolean isExpandable(T item);

	protected abstract boolean isHighlighted(T item);

	/**
	 * May return null as well as a list. The element type is not fixed.
	 */
	@Nullable
	protected abstract List getChildren(T item);
}
