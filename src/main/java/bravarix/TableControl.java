/*
 * Wraps an SWT table for subclasses, which add titled, left-aligned columns with a starting width
 * and fill the table they reach through getControl.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

/**
 * A plain table of rows with text columns.
 */
public class TableControl {
	protected final Table table;

	protected TableControl(@NotNull Composite parent) {
		// Rows are selected whole and only one at a time, and the table scrolls both ways.
		table = new Table(parent, SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	@NotNull
	public Table getControl() {
		return table;
	}

	protected void addColumn(@NotNull String title, int width) {
		final TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText(title);
		column.setWidth(width);
	}
}
