/*
 * Turns a list of commits into a four-column table control. Each column is a label provider that
 * column() builds from one text function on RevCommit, and apply() fills the table with the list
 * in the order it was given and returns the table's control.
 */
package bravarix;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The "Commits" panel: the commits of HEAD, newest first, with abbreviated id, author, date and summary.
 */
final class CommitsAction implements Function<Composite, Control> {
	/**
	 * getCommitTime() is in seconds since the epoch; it is shown to the minute in the machine's
	 * default time zone.
	 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());

	private final List<RevCommit> log;

	CommitsAction(@NotNull List<RevCommit> log, @NotNull ActionListener actions) {
		this.log = log;
	}

	@Override
	public Control apply(Composite parent) {
		ItemTable table = new ItemTable(true, parent);
		table.addColumn(column("Commit", commit -> commit.abbreviate(7).name()));
		table.addColumn(column("Author", commit -> commit.getAuthorIdent().getName()));
		table.addColumn(column("Date", commit -> DATE.format(Instant.ofEpochSecond(commit.getCommitTime()))));
		table.addColumn(column("Message", RevCommit::getShortMessage));
		table.setHeaderVisible(true);
		table.setItems(log);
		return table.getControl();
	}

	/**
	 * Wraps a plain text function as a column, so each column needs only its header and one
	 * lambda.
	 */
	private static ColumnLabelProvider<RevCommit> column(String header, Function<RevCommit, String> text) {
		return new ColumnLabelProvider<>(header) {
			@Override
			public String getText(@NotNull RevCommit commit) {
				return text.apply(commit);
			}
		};
	}
}
