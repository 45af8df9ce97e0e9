/*
 * Fills an SWT table of line-history rows. Each row's columns show its revision's abbreviated id,
 * author, formatted date and first message line, and the row's background marks an origin or a
 * modification. Subclasses supply the model that formats dates and the mapping from a stored row
 * to the item whose revision is shown. Setting the rows or the highlight column refills every row.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table of a line history: per line its last-changing commit (abbreviated id, author, date, summary); rows with an
 * origin or a modification are marked, and the highlighted column shows each commit's colour.
 */
public abstract class HistoryTable extends TableControl {
	static final Color ORIGIN = new Color(new RGB(255, 236, 179));
	static final Color MODIFIED = new Color(new RGB(214, 234, 255));

	private final ImageCache imageCache;
	private List<LineItem> rows = new ArrayList<>();
	@Nullable private Column highlightColumn;

	protected HistoryTable(@NotNull Composite parent, @NotNull ImageCache imageCache) {
		super(parent);
		this.imageCache = imageCache;
		for (Column column : Column.values()) {
			addColumn(column.title, column.width);
		}
	}

	protected abstract LineHistoryModel getModel();

	protected abstract LineItem asItem(LineItem row);

	public void setHighlightColumn(@Nullable Column column) {
		highlightColumn = column;
		fill();
	}

	public void setOrigins(@NotNull List origins, @NotNull LineHistoryModel.Revision revision) {
		// Copied, so later changes to the caller's list don't reach the table.
		rows = new ArrayList<>((List<LineItem>) origins);
		fill();
	}

	/** The cell text of a row, as shown. */
	@NotNull
	public String getText(int row, @NotNull Column column) {
		// A row without a revision shows empty text in every column.
		final Revision commit = asItem(rows.get(row)).getRevision();
		if (commit == null) {
			return "";
		}
		switch (column) {
		case COMMIT: return GitObjectIds.format(commit.getId());
		case AUTHOR: return commit.getAuthorName();
		case DATE: return getModel().formatDate(commit.getAuthorDate());
		// Any other column shows the message's first line, cut by Strings.truncate at 100.
		default: return Strings.truncate(commit.getMessage().split("\n", 2)[0], 100);
		}
	}

	private void fill() {
		// Sized first so that table.getItem(i) exists for every row below.
		table.setItemCount(rows.size());
		for (int i = 0; i < rows.size(); i++) {
			final LineItem row = asItem(rows.get(i));
			final TableItem item = table.getItem(i);
			for (Column column : Column.values()) {
				item.setText(column.ordinal(), getText(i, column));
				// Only the highlighted column gets a swatch; the other cells get null, which
				// clears a swatch left by an earlier highlight.
				item.setImage(column.ordinal(), column == highlightColumn && row.getRevision() != null
						? imageCache.get(colorOf(row.getRevision().getId())) : null);
			}
			// An origin wins over a modification; a row with neither gets the default background.
			item.setBackground(row.getOrigin() != null ? ORIGIN : row.isModified() ? MODIFIED : null);
		}
	}

	private static RGB colorOf(GitObjectId commit) {
		final int hash = commit.asString().hashCode();
		// Each channel takes one byte of the id string's hash with its top bit set, keeping it in
		// 128..255 so swatches stay light; a hash of 0x00123456 gives RGB(0xD6, 0xB4, 0x92).
		return new RGB(hash & 0xFF | 0x80, hash >> 8 & 0xFF | 0x80, hash >> 16 & 0xFF | 0x80);
	}
}
