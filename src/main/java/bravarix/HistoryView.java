package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line history: a table with one row per line beside the text of the lines (an {@link EditorArea}), the rows
 * level with the lines. Rows with content are marked in the text too. The caret line of the text is the selected
 * line; a row that is not selectable itself selects its line.
 */
public abstract class HistoryView<T> implements ItemRepository {
	private final ImageCache imageCache;
	private ModelAdapter<T> adapter;
	private TableControl table;
	private EditorArea textArea;
	private List lines = new ArrayList<>();
	private List rows = new ArrayList<>();

	protected HistoryView(@NotNull Display display) {
		imageCache = new ImageCache(display);
	}

	protected void initialize(@NotNull Composite parent, @NotNull ModelAdapter<T> adapter, @NotNull EditorArea textArea) {
		this.adapter = adapter;
		this.textArea = textArea;
		table = createTable(parent, imageCache);
		final Table control = table.getControl();
		// GridLayout places children in z-order, so the table takes the left column and the text
		// the right.
		control.moveAbove(textArea.getControl());
		parent.setLayout(new GridLayout(2, false));
		final GridData tableData = new GridData(SWT.FILL, SWT.FILL, false, true);
		// The table keeps a 420-pixel hint; the text takes the remaining width.
		tableData.widthHint = 420;
		control.setLayoutData(tableData);
		textArea.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Both scrolled together, and lines as high as the rows (see refresh), keep each row level with its line.
		control.getVerticalBar().addListener(SWT.Selection, event -> textArea.getControl().setTopIndex(control.getTopIndex()));
		textArea.getControl().getVerticalBar().addListener(SWT.Selection, event -> control.setTopIndex(textArea.getControl().getTopIndex()));
		// A row that can't be selected moves the caret to its line instead, and the line listener
		// then selects the row.
		control.addListener(SWT.Selection, event -> {
			final int row = control.getSelectionIndex();
			final T item = row >= 0 ? adapter.getItem(row, this) : null;
			if (item != null && !adapter.isSelectable(item)) {
				textArea.selectLine(row, true);
			}
		});
		textArea.addLineListener(line -> {
			// Lines past the last row select nothing; the text may have more lines than there are
			// rows.
			if (line < rows.size()) {
				control.setSelection(line);
				adapter.model.select(line);
			}
		});
		control.addListener(SWT.Dispose, event -> {
			// The swatches are disposed with the table.
			imageCache.invalidate();
			onDispose();
		});
	}

	@NotNull
	protected abstract TableControl createTable(@NotNull Composite parent, @NotNull ImageCache imageCache);

	protected abstract boolean hasContent(@NotNull T row);

	public abstract void onDispose();

	@NotNull
	public ImageCache getImageCache() {
		return imageCache;
	}

	@Override
	@Nullable
	public Object getById(int id) {
		// Ids are row indexes; one out of range gives null.
		return id >= 0 && id < rows.size() ? rows.get(id) : null;
	}

	public void setContentAvailable(boolean available) {
		table.getControl().setEnabled(available);
	}

	/** The text lines and one row per line. */
	public void setData(@NotNull List lines, @NotNull List rows) {
		this.lines = lines;
		this.rows = rows;
		// With no rows the table is emptied and the text shown here; otherwise refresh shows the
		// text.
		if (rows.isEmpty()) {
			table.getControl().setItemCount(0);
			textArea.setLines((List<String>) lines);
		}
	}

	/** Shows the text, marks the rows with content, and selects the model's line. */
	public void refresh() {
		textArea.setLines((List<String>) lines);
		textArea.getControl().setLineSpacing(Math.max(0, table.getControl().getItemHeight() - textArea.getControl().getLineHeight()));
		for (int i = 0; i < rows.size(); i++) {
			final T row = adapter.getItem(i, this);
			if (row != null && hasContent(row)) {
				// The mark takes the table item's background, so the table must hold an item per
				// row by now.
				textArea.markLines(i, 1, table.getControl().getItem(i).getBackground());
				textArea.addChange(i, i);
			}
		}
		final Integer line = adapter.model.getSelectedLine();
		// A selected line past the last row is not shown.
		if (line != null && line < rows.size()) {
			textArea.selectLine(line, false);
			table.getControl().setSelection(line);
		}
	}
}
