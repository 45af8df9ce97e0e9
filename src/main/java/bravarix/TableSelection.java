package bravarix;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The selected items of a table; while tracking, it follows the table's selection and tells its listeners of each
 * change.
 */
public class TableSelection
{
	private final TreeTable table;
	private final List<Runnable> changeListeners = new ArrayList<>();
	private boolean tracking;
	private Set entries = new LinkedHashSet<>();

	public TableSelection(@NotNull TreeTable table)
	{
		this.table = table;
		table.addSelectionListener(() -> {
			// While not tracking, changes are ignored and entries keep the last snapshot.
			if (tracking) {
				entries = new LinkedHashSet<>(table.getSelectedItems());
				notifyChanged();
			}
		});
	}

	public void setTracking(boolean tracking)
	{
		this.tracking = tracking;
		if (tracking) {
			// Turning tracking on reads the current selection and notifies once, even if nothing
			// changed.
			entries = new LinkedHashSet<>(table.getSelectedItems());
			notifyChanged();
		}
	}

	/** The selected items, as a copy. */
	@NotNull
	public Set getEntries()
	{
		return new LinkedHashSet<>(entries);
	}

	public void addChangeListener(@NotNull Runnable listener)
	{
		changeListeners.add(listener);
	}

	protected void notifyChanged()
	{
		// Iterates a copy, so a listener may add listeners while being notified.
		for (Runnable listener : new ArrayList<>(changeListeners)) {
			listener.run();
		}
	}
}
