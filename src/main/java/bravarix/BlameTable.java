/*
 * A table for the line history view that reads its model from the owning view and uses each row
 * directly as its item.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;

class BlameTable extends HistoryTable {

	final LineHistoryView owner;

	BlameTable(
			LineHistoryView owner, Composite parent, ImageCache imageCache) {
		super(parent, imageCache);
		this.owner = owner;
	}

	@Override
	protected LineHistoryModel getModel() {
		return owner.model;
	}

	@Override
	protected LineItem asItem(LineItem row) {
		return row;
	}
}
