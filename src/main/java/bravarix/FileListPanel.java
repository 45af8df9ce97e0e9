/*
 * Builds a one-column table of paths when the panel is applied to a parent, with the given files,
 * in their order, that pass the ChangeFilter as its rows.
 */
package bravarix;

import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The "File List" panel: the repository's files at HEAD that the filter accepts, one path a row.
 */
final class FileListPanel implements Function<Composite, Control> {
	private final List<String> files;
	private final ChangeFilter filter;

	FileListPanel(@NotNull List<String> files, @NotNull ChangeFilter filter, @NotNull ActionListener actions) {
		this.files = files;
		this.filter = filter;
	}

	@Override
	public Control apply(Composite parent) {
		ItemTable table = new ItemTable(true, parent);
		table.addColumn(new ColumnLabelProvider<String>("Path") {
			@Override
			public String getText(@NotNull String path) {
				return path;
			}
		});
		table.setHeaderVisible(true);
		// The filter runs once, here, so the rows show the list as it was when the control was
		// built.
		table.setItems(files.stream().filter(filter).toList());
		return table.getControl();
	}
}
