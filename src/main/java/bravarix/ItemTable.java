package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of row items, one SWT table row per item, whose columns ({@link ColumnLabelProvider}) give each cell's
 * text. Selection listeners hear every change of the selection, also one made through {@link #update}; the added
 * actions run on a double click or Enter.
 */
public class ItemTable
{
	private final Table table;
	private final List<ColumnLabelProvider> columns = new ArrayList<>();
	private final List<Runnable> selectionListeners = new ArrayList<>();
	private final List<NamedItem> choices = new ArrayList<>();
	/**
	 * Index-aligned with the table rows: row i always shows items.get(i).
	 */
	private List<?> items = new ArrayList<>();

	public ItemTable(boolean multiSelection, @NotNull Composite parent)
	{
		table = new Table(parent, (multiSelection ? SWT.MULTI : SWT.SINGLE) | SWT.FULL_SELECTION | SWT.BORDER);
		// Only user changes raise SWT.Selection. Programmatic changes go through setSelection,
		// which fires the listeners itself.
		table.addListener(SWT.Selection, e -> fireSelectionChanged());
	}

	public void setHeaderVisible(boolean visible)
	{
		table.setHeaderVisible(visible);
	}

	public void setLinesVisible(boolean visible)
	{
		table.setLinesVisible(visible);
	}

	public void addColumn(@NotNull ColumnLabelProvider column)
	{
		// Defaults: resizable and 150 pixels wide.
		addColumn(column, true, 150);
	}

	public void addColumn(@NotNull ColumnLabelProvider column, boolean resizable, int width)
	{
		final TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
		tableColumn.setText(column.getHeaderText());
		tableColumn.setResizable(resizable);
		tableColumn.setWidth(width);
		// Provider i belongs to table column i, as long as columns are added only here.
		columns.add(column);
	}

	/** Shows each column's header as its provider gives it. */
	public void createColumns()
	{
		for (int i = 0; i < columns.size(); i++) {
			// Expects one table column per provider, as addColumn creates.
			table.getColumn(i).setText(columns.get(i).getHeaderText());
		}
	}

	/** Sets the columns' header texts, in order, and whether the user may move each. */
	public void setHeaders(@NotNull ColumnHeader[] headers)
	{
		// Extra headers, or columns beyond the headers, are left as they are.
		for (int i = 0; i < headers.length && i < table.getColumnCount(); i++) {
			table.getColumn(i).setText(headers[i].text);
			table.getColumn(i).setMoveable(headers[i].moveable);
		}
	}

	/** The table never shrinks below this size. */
	public void setMinimumSize(@NotNull Point size)
	{
		SizeHints.setMinimumSize(table, size);
	}

	/** Keeps the column widths the user sets under the name in the preferences, and restores them. */
	public void configure(@NotNull String name)
	{
		for (int i = 0; i < table.getColumnCount(); i++) {
			final TableColumn column = table.getColumn(i);
			// The key is per column index. For example, name "files" gives "table.files.width0"
			// for the first column.
			final String key = "table." + name + ".width" + i;
			column.setWidth(Preferences.getInt(key, 0, Integer.MAX_VALUE, column.getWidth()));
			// Added after setWidth, so restoring a width doesn't write it back. Every later resize
			// stores the new width.
			column.addListener(SWT.Resize, e -> Preferences.setProperty(key, Integer.toString(column.getWidth())));
		}
	}

	/** Adds a column that is also a way to apply the items. */
	public void add(@NotNull NamedItem choice)
	{
		// The choice is also a column provider, so it gets a column like any other.
		addColumn(choice);
		choices.add(choice);
	}

	/** The added ways to apply the items. */
	@NotNull
	public List<NamedItem> getChoices()
	{
		// The live list, not a copy.
		return choices;
	}

	/** Makes the table about this many rows high and this wide, in pixels. */
	public void setSize(int rows, int width)
	{
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// For example, 10 rows of 20 pixels under a 25-pixel header give a height hint of 225.
		data.heightHint = rows * table.getItemHeight() + table.getHeaderHeight();
		data.widthHint = width;
		table.setLayoutData(data);
	}

	public void addSelectionListener(@NotNull Runnable listener)
	{
		selectionListeners.add(listener);
	}

	public void addAction(@NotNull Action action)
	{
		// DefaultSelection comes on a double click or Enter. Each added action gets its own
		// listener, and all of them run.
		table.addListener(SWT.DefaultSelection, e -> action.run());
	}

	@NotNull
	public Control getControl()
	{
		return table;
	}

	@NotNull
	public Table getTableControl()
	{
		return table;
	}

	/** Shows these items, keeping the selected ones that are among them. */
	public void setItems(@NotNull List<?> items)
	{
		// Read before the items are replaced, since the selection indices point into the old list.
		final List<Object> selection = getSelectedItems();
		// Copied, so later changes to the caller's list don't shift the rows.
		this.items = new ArrayList<>(items);
		// Adds or removes rows to match the count; refresh below fills every one of them.
		table.setItemCount(this.items.size());
		refresh();
		// Fires the selection listeners even when the selection stays the same.
		setSelection(selection);
	}

	/** The items shown. */
	@NotNull
	public Collection getItems()
	{
		return items;
	}

	@NotNull
	public List getSelectedItems()
	{
		final List<Object> selected = new ArrayList<>();
		for (int index : table.getSelectionIndices()) {
			// Rows and items share indices, so a row index finds its item.
			selected.add(items.get(index));
		}
		return selected;
	}

	@Nullable
	public Object getSelectedItem()
	{
		final int index = table.getSelectionIndex();
		// -1 means no row is selected.
		return index >= 0 ? items.get(index) : null;
	}

	public void setSelection(@NotNull Collection<?> selection)
	{
		final List<Integer> indices = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			// Matching uses equals, so every row holding an equal item gets selected.
			if (selection.contains(items.get(i))) {
				indices.add(i);
			}
		}
		// Replaces the whole selection; an empty collection clears it.
		table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
		// The table raises no event for this programmatic change, so the listeners are told here.
		fireSelectionChanged();
	}

	/** Redraws the changed items and selects the given ones. */
	public void update(@NotNull Set<?> changed, @NotNull Set<?> selection)
	{
		for (int i = 0; i < items.size(); i++) {
			// Rows whose items are not in changed keep their old text.
			if (changed.contains(items.get(i))) {
				fill(table.getItem(i), items.get(i));
			}
		}
		setSelection(selection);
	}

	/** Reads every cell's text again. */
	public void refresh()
	{
		for (int i = 0; i < items.size(); i++) {
			fill(table.getItem(i), items.get(i));
		}
	}

	@SuppressWarnings("unchecked")
	private void fill(TableItem row, Object item)
	{
		for (int column = 0; column < columns.size(); column++) {
			final String text = columns.get(column).getText(item);
			// SWT rejects a null cell text, so null is shown as an empty cell.
			row.setText(column, text != null ? text : "");
		}
	}

	private void fireSelectionChanged()
	{
		// Runs over a copy, so a listener may add listeners without breaking the loop.
		for (Runnable listener : new ArrayList<>(selectionListeners)) {
			listener.run();
		}
	}
}
