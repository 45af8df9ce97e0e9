/*
 * Builds the stashes panel on demand. Given a parent, it makes a table with two columns over the
 * model's stash reflog entries: one names each entry stash@{n} by its position in that list, the
 * other shows its reflog comment.
 */
package bravarix;

import java.util.function.Function;

import com.miratra.bravarix.RepositoryModel;

import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The "Stashes" panel: the repository's stashes, newest first, each as stash@{n} with its message.
 */
final class StashesPanel implements Function<Composite, Control> {
	private final RepositoryModel model;

	StashesPanel(@NotNull RepositoryModel model) {
		this.model = model;
	}

	@Override
	public Control apply(Composite parent) {
		ItemTable table = new ItemTable(false, parent);
		// Read once here, and used both for the index lookup below and as the table's items.
		java.util.List<ReflogEntry> stashes = model.getStashEntries();
		table.addColumn(new ColumnLabelProvider<ReflogEntry>("Stash") {
			@Override
			public String getText(@NotNull ReflogEntry entry) {
				// n is the entry's index in the same list the table shows, so the first entry
				// reads stash@{0} and the third reads stash@{2}.
				return "stash@{" + stashes.indexOf(entry) + "}";
			}
		});
		table.addColumn(new ColumnLabelProvider<ReflogEntry>("Message") {
			@Override
			public String getText(@NotNull ReflogEntry entry) {
				return entry.getComment();
			}
		});
		table.setHeaderVisible(true);
		table.setItems(stashes);
		return table.getControl();
	}
}
