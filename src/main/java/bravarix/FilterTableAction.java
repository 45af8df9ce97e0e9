package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins a filter bar to a table: the table shows the items that {@link #filter} keeps for the bar's text, all of them
 * while the text is empty.
 */
public abstract class FilterTableAction
{
	private final FilterBarFactory filterBar;
	private final TreeTable table;
	@Nullable
	private final FilterState state;
	/**
	 * A raw List; only the subclass's filter reads the items.
	 */
	private List items = new ArrayList<>();

	protected FilterTableAction(@NotNull FilterBarFactory filterBar, @NotNull TreeTable table, @Nullable FilterState state)
	{
		this.filterBar = filterBar;
		this.table = table;
		this.state = state;
		// Edits from the bar never use regex, and a hidden bar shows all items whatever its text.
		filterBar.addFilterListener(text -> applyFilter(text, filterBar.isVisible(), false, table));
	}

	/** The items of the text. */
	protected abstract List filter(List items, String text, boolean regex);

	protected void applyFilter(@Nullable String text, boolean visible, boolean regex, @NotNull TreeTable table)
	{
		if (state != null) {
			state.text = text;
		}
		// Null or empty text, or a hidden bar, shows every item without calling filter.
		table.setItems(text == null || text.isEmpty() || !visible ? items : filter(items, text, regex));
	}

	/** All the items; the table shows those the current filter keeps. */
	public void setItems(@NotNull List items)
	{
		this.items = items;
		// Reapplies the remembered text, so a reopened view keeps its filter.
		applyFilter(state != null ? state.text : null, filterBar.isVisible(), false, table);
	}
}
