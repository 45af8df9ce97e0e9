package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.miratra.q.gui.theme.Theme;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the text of the log's commit rows: the rename note, the ref labels of the row (boxes in the colours of the
 * scheme), then the abbreviated id, summary, author and date. The labels are links: a click on one goes to the
 * panel's {@link ItemClickHandler} with the row.
 */
class LogRowRenderer extends RefLabelRenderer implements LinkProvider {
	/** The x ranges of the labels painted on each row, from the start of the row's text. */
	private final Map<Object, List<int[]>> labelBounds = new HashMap<>();

	LogRowRenderer(@NotNull RefPairProvider pairProvider, @NotNull RendererSettings settings, @NotNull RefColorProvider colors) {
		super(pairProvider, settings, colors);
	}

	/**
	 * The row's file, when the log shows one.
	 */
	@Nullable
	@Override
	protected List findRefs(CommitRow commit) {
		final RepoRef file = commit instanceof RepoItem ? ((RepoItem) commit).getRepoRef() : null;
		return file != null ? List.of(file.getPath()) : null;
	}

	@Override
	protected void paintRow(CommitRow commit, int x, int y, int width, int height, GC gc, Color foreground, Color background,
			Display display, Theme theme, LookAndFeel lf, Event event) {
		final GraphColorScheme scheme = settings.getColorScheme();
		final GraphCommit node = nodeOf(commit);
		// Centres the font's line in the row: a row of 20 with a font 14 high puts the text 3
		// below y.
		final int textY = y + (height - gc.getFontMetrics().getHeight()) / 2;
		final List<int[]> bounds = new ArrayList<>();
		// Labels start 2 right of x; each box is 8 wider than its text, and the next starts 4
		// after it.
		int left = x + 2;
		for (Object label : pairProvider.createRefPairs(commit)) {
			// Each pair must be a ListItem, or the cast throws.
			final String name = ((ListItem) label).displayName();
			final Point extent = gc.stringExtent(name);
			// Without a graph node the label is plain text with no box; its range is still kept,
			// so it stays a link.
			if (node != null) {
				gc.setBackground(scheme.getNodeColor(node, (ListItem) label, true));
				gc.fillRoundRectangle(left, y + 2, extent.x + 8, height - 4, 4, 4);
				gc.setForeground(scheme.getBackground());
				gc.drawRoundRectangle(left, y + 2, extent.x + 8, height - 4, 4, 4);
				gc.setForeground(scheme.getTextColor(node, true));
			}
			gc.drawText(name, left + 4, textY, true);
			// Kept relative to x, since getLinkId gets x measured from the start of the row's
			// text.
			bounds.add(new int[] {left - x, left - x + extent.x + 8});
			left += extent.x + 12;
		}
		// Replaced on each paint, so hits follow the row's last painted layout.
		labelBounds.put(commit, bounds);
		final Revision info = commit.getCommitInfo();
		final StringBuilder text = new StringBuilder(formatId(commit));
		if (info != null) {
			text.append("  ").append(summary(info)).append("  ").append(info.getAuthorName()).append(", ")
					.append(settings.getDateFormat().format(info.getDate()));
		}
		gc.setForeground(foreground);
		// The commit text starts 2 after the gap of the last label, or at x + 4 without labels.
		gc.drawText(text.toString(), left + 2, textY, true);
	}

	/**
	 * The row itself over one of its labels, else nothing; x is from the start of the row's text.
	 */
	@Override
	public Object getLinkId(GraphItem item, int x, int y, MenuContext menuContext, @NotNull CommitGraphPanel graph,
			@NotNull ItemClickHandler clickHandler, int subItemIndex) {
		for (int[] bounds : labelBounds.getOrDefault(item, List.of())) {
			if (x >= bounds[0] && x < bounds[1]) {
				return item;
			}
		}
		return null;
	}

	@Override
	public void reset() {
		super.reset();
		// Until a row is painted again, a click on it finds no label.
		labelBounds.clear();
	}
}
