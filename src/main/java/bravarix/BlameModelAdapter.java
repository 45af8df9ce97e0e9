/*
 * Adapts line items for the blame view. Items are looked up by id in the given repository and cast
 * to LineItem. Every item reports no primary, secondary or tertiary detail and no children, and is
 * never selectable, expandable or highlighted.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class BlameModelAdapter extends ModelAdapter<LineItem> {
	final LineHistoryView owner;

	BlameModelAdapter(LineHistoryView owner, Composite parent, LineHistoryModel model) {
		super(parent, model);
		this.owner = owner;
	}

	@Nullable
	@Override
	public LineItem getItem(int id, ItemRepository repo) {
		return (LineItem) repo.getById(id);
	}

	@Override
	protected Detail getPrimaryDetail(LineItem item) {
		return null;
	}

	@Override
	protected Detail getSecondaryDetail(LineItem item) {
		return null;
	}

	@Override
	protected Detail getTertiaryDetail(LineItem item) {
		return null;
	}

	@Override
	protected boolean isSelectable(LineItem item) {
		return false;
	}

	@Override
	protected boolean isExpandable(LineItem item) {
		return false;
	}

	@Override
	protected boolean isHighlighted(LineItem item) {
		return false;
	}

	@Nullable
	@Override
	protected List getChildren(LineItem item) {
		return null;
	}
}
