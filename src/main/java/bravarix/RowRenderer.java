package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.miratra.q.gui.theme.ControlThemes;
import com.miratra.q.gui.theme.Theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints commit rows of a laid-out graph: the lanes with their connectors and the commit's dot on the left (colours
 * from the settings' {@link GraphColorScheme}), then the row's text through {@link #paintRow(GraphEntry, int, int,
 * int, int, GC, Color, Color, Display, Theme, LookAndFeel, Event)}.
 */
public abstract class RowRenderer {
	protected final RefPairProvider pairProvider;
	protected final RendererSettings settings;
	protected final RefColorProvider colors;
	/** The graph node of each row's item. */
	private final Map<Object, GraphCommit> nodes = new HashMap<>();
	/** The edges that enter each row from above, by row. */
	private final Map<Integer, List<GraphRange>> entering = new HashMap<>();
	/**
	 * Set by layoutColumns and read by paintGraph as the x where row text starts; reset puts it
	 * back to 0.
	 */
	private int graphWidth;

	protected RowRenderer(@NotNull RefPairProvider pairProvider, @NotNull RendererSettings settings, @NotNull RefColorProvider colors) {
		this.pairProvider = pairProvider;
		this.settings = settings;
		this.colors = colors;
	}

	/**
	 * The laid-out graph the painted rows belong to.
	 */
	public void setGraph(@NotNull List<GraphCommit> graph) {
		// Cleared first so rows of an earlier graph leave no stale nodes or edges.
		nodes.clear();
		entering.clear();
		for (GraphCommit node : graph) {
			nodes.put(node.getItem(), node);
			for (GraphRange edge : node.getEdges()) {
				// An edge is listed at every row below its source, up to and including its
				// target's row. Example: an edge from row 2 to row 5 enters rows 3, 4 and 5.
				for (int row = node.getRow() + 1; row <= edge.getTarget().getRow(); row++) {
					entering.computeIfAbsent(row, r -> new ArrayList<>()).add(edge);
				}
			}
		}
	}

	@Nullable
	protected GraphCommit nodeOf(@NotNull CommitRow row) {
		// Looks up by the row object itself, so this finds a node only when the graph's items are
		// these same rows.
		return nodes.get(row);
	}

	@NotNull
	public RefColorProvider getStyles() {
		return colors;
	}

	/**
	 * Measures the rows and returns where their text starts, right of the lanes.
	 */
	public int layoutColumns(@NotNull GraphRowModel rows, int width, int height, boolean showRefs, GC gc, Display display, Event event) {
		// Stored so that paintGraph places text at the same offset.
		graphWidth = measure(new RenderRow(rows), width, showRefs, gc, display, event).getGraphWidth();
		return graphWidth;
	}

	/**
	 * The lanes that the rows' dots and the connectors through them take.
	 */
	@NotNull
	protected ColumnWidths measure(@NotNull RenderRow row, int width, boolean showRefs, GC gc, Display display, Event event) {
		final GraphRowModel rows = row.getRows();
		// At least one lane, even when no visible row has a node.
		int lanes = 1;
		for (int i = rows.getStart(); i <= rows.getEnd(); i++) {
			final GraphItem item = rows.getRow(i);
			final GraphCommit node = item instanceof CommitRow ? nodeOf((CommitRow) item) : null;
			if (node != null) {
				// Columns and lanes are zero-based, hence the +1.
				lanes = Math.max(lanes, node.getColumn() + 1);
				for (GraphRange edge : node.getEdges()) {
					lanes = Math.max(lanes, edge.getLane() + 1);
				}
				// Edges passing through the row from above widen it too, even when their end nodes
				// are off screen.
				for (GraphRange edge : entering.getOrDefault(node.getRow(), List.of())) {
					lanes = Math.max(lanes, edge.getLane() + 1);
				}
			}
		}
		// Adds half a lane of margin. Example: 3 lanes of 16 px give 3 * 16 + 8 = 56.
		return new ColumnWidths(lanes * settings.getLaneWidth() + settings.getLaneWidth() / 2);
	}

	/**
	 * Paints the rows from the given visible row on, each in its selection or plain colours. Colours: text, secondary
	 * text, selected text, selection background, background, lines.
	 */
	public void paintGraph(@NotNull List<CommitRow> rows, GraphRowModel rowModel, @NotNull Set<CommitRow> selected, int start, int width, int height, int rowHeight,
			boolean focused, boolean showRefs, Color text, Color secondaryText, Color selectedText, Color selectionBackground, Color background, Color line,
			GC gc, Display display, Event event) {
		final Theme theme = ControlThemes.getTheme(display);
		for (int i = 0; i < rows.size(); i++) {
			final CommitRow row = rows.get(i);
			final boolean isSelected = selected.contains(row);
			// Rows are placed by their index counted from start. Example: start 10, i 2 and height
			// 20 give y 240.
			final int y = (start + i) * rowHeight;
			gc.setBackground(isSelected ? selectionBackground : background);
			gc.fillRectangle(0, y, width, rowHeight);
			final GraphCommit node = nodeOf(row);
			if (node != null) {
				paintLanes(node, y, rowHeight, isSelected, gc);
				// the row's text (the rename note is drawn opaque) on the row's background, not the dot's colour
				gc.setBackground(isSelected ? selectionBackground : background);
			}
			// Text starts right of the lanes and gets the remaining width; without an earlier
			// layoutColumns, graphWidth is 0 and text starts at the left edge.
			paintRow(row, graphWidth, y, width - graphWidth, rowHeight, gc, isSelected ? selectedText : text,
					isSelected ? selectionBackground : background, display, theme, null, event);
		}
	}

	private void paintLanes(@NotNull GraphCommit node, int y, int rowHeight, boolean selected, @NotNull GC gc) {
		final GraphColorScheme scheme = settings.getColorScheme();
		// The cell origin is x 0 and this row's top y.
		final GraphCellLayout layout = new GraphCellLayout(node, rowHeight, settings.getLaneWidth(), 0, y);
		final int row = node.getRow();
		final Point upper = layout.toPoint(row, node.getColumn(), CellPosition.UPPER);
		// The dot sits midway between the upper and lower points of the node's column.
		final Point dot = new Point(upper.x, (upper.y + layout.toPoint(row, node.getColumn(), CellPosition.LOWER).y) / 2);
		final List<Object[]> segments = new ArrayList<>();
		for (GraphRange edge : entering.getOrDefault(row, List.of())) {
			final Point top = layout.toPoint(row, edge.getLane(), CellPosition.TOP);
			// An edge that ends at this node stops at the dot; one that passes through runs to the
			// bottom of the cell.
			segments.add(new Object[] {edge, top, edge.getTarget() == node ? dot : layout.toPoint(row, edge.getLane(), CellPosition.BOTTOM)});
		}
		for (GraphRange edge : node.getEdges()) {
			// Edges leaving this node start at the dot and run down to the bottom of the cell.
			segments.add(new Object[] {edge, dot, layout.toPoint(row, edge.getLane(), CellPosition.BOTTOM)});
		}
		// The scheme puts each connector in a drawing lane; lane 0 is drawn last, over the others.
		final Map<Object[], Integer> drawLanes = new HashMap<>();
		final Map<Object[], Color> drawColors = new HashMap<>();
		for (Object[] segment : segments) {
			final GraphRange edge = (GraphRange) segment[0];
			// The scheme reports through the sink; a segment it gives no lane counts as lane 0 in
			// the sort.
			scheme.paint(edge, List.of(edge.getSource()), true, true, new ColorSink() {
				@Override
				public void setColor(Color color) {
					drawColors.put(segment, color);
				}

				@Override
				public void setLane(int lane) {
					drawLanes.put(segment, lane);
				}
			});
		}
		// Sorted by descending drawing lane so that lane 0 is drawn last, on top.
		segments.sort((a, b) -> drawLanes.getOrDefault(b, 0) - drawLanes.getOrDefault(a, 0));
		gc.setLineWidth(2);
		for (Object[] segment : segments) {
			gc.setForeground(drawColors.get(segment));
			final Point from = (Point) segment[1];
			final Point to = (Point) segment[2];
			// Straight lines stay sharp; only slanted ones are smoothed.
			gc.setAntialias(from.x == to.x ? SWT.OFF : SWT.ON);
			gc.drawLine(from.x, from.y, to.x, to.y);
		}
		// Line width goes back to 1, and antialias stays on for the dot and whatever is painted
		// next.
		gc.setLineWidth(1);
		gc.setAntialias(SWT.ON);
		// At least 3 px. Example: a 20 px row gives radius 4, an 8 px dot; rows under 15 px use 3.
		final int radius = Math.max(3, rowHeight / 5);
		gc.setBackground(scheme.getRowColor(node, selected, true));
		gc.fillOval(dot.x - radius, dot.y - radius, 2 * radius, 2 * radius);
	}

	/**
	 * Paints the text part of a row: its labels, id and message.
	 */
	protected abstract void paintRow(GraphEntry row, int x, int y, int width, int height, GC gc, Color foreground, Color background,
			Display display, Theme theme, LookAndFeel lf, Event event);

	/**
	 * Paints one row's text into an area, as the list's own row painting does.
	 */
	public void paintRow(@NotNull CommitRow row, int index, @NotNull PaintArea area, @NotNull PaintMode mode) {
		// Falls back to the current display when the GC paints on a device that is not a Display,
		// such as a printer.
		final Display display = area.gc.getDevice() instanceof Display ? (Display) area.gc.getDevice() : Display.getCurrent();
		// Uses the area's current colours and paints no lanes.
		paintRow(row, area.bounds.x, area.bounds.y, area.bounds.width, area.bounds.height, area.gc, area.gc.getForeground(),
				area.gc.getBackground(), display, ControlThemes.getTheme(display), null, null);
	}

	/**
	 * Writes a row's id and message summary in their styles.
	 */
	protected void appendLabel(@NotNull GraphEntry row, int revIndex, @NotNull StyledOutput output, MessageOptions messageOptions) {
		final CommitRow commit = (CommitRow) row;
		// Style 1 is for the id and style 0 for the message.
		output.setStyle(1);
		output.append(formatId(commit));
		final Revision info = commit.getCommitInfo();
		if (info != null) {
			output.setStyle(0);
			// A row without commit info shows only its id.
			output.append(" " + (messageOptions == MessageOptions.FULL ? info.getMessage() : summary(info)));
		}
	}

	protected void appendLabel(@NotNull RowItem row, int revIndex, @NotNull StyledOutput output, MessageOptions messageOptions) {
		// The cast always succeeds because RowItem extends GraphEntry; it selects the other
		// overload.
		appendLabel((GraphEntry) row, revIndex, output, messageOptions);
	}

	/**
	 * Adds the note a row shows before its text, if any, in plain text; plain rows have none.
	 */
	public void buildLabelText(RowItem row, StringBuilder builder) {
	}

	/**
	 * The row as one line of plain text, for the clipboard: its note, its full id (upper-case when the copy-ID setting
	 * says so) and its message summary.
	 */
	public void appendRowText(@NotNull CommitRow row, @NotNull StringBuilder out) {
		buildLabelText(row, out);
		// The row's item must be a GitObjectId; any other item throws ClassCastException.
		out.append(copiedId((GitObjectId) row.getItem()));
		final Revision info = row.getCommitInfo();
		if (info != null) {
			out.append(' ').append(summary(info));
		}
		// Each row ends with a newline, so copied rows join into separate lines.
		out.append('\n');
	}

	/**
	 * Forgets what was measured for the rows shown before.
	 */
	public void reset() {
		// Only graphWidth is cleared; nodes and edges stay until the next setGraph.
		graphWidth = 0;
	}

	@NotNull
	protected static String formatId(@NotNull CommitRow row) {
		return GitObjectIds.format((GitObjectId) row.getItem());
	}

	/**
	 * The full id as it is copied: upper-case when the copy-ID setting says so.
	 */
	@NotNull
	static String copiedId(@NotNull GitObjectId commit) {
		final String id = commit.getName();
		// Locale.ROOT keeps the upper-cased hex letters plain ASCII in every locale.
		return new CopyIdUppercaseSetting().getValue() ? id.toUpperCase(Locale.ROOT) : id;
	}

	@NotNull
	protected static String summary(@NotNull Revision info) {
		final String message = info.getMessage().trim();
		final int end = message.indexOf('\n');
		// Keeps only the first line, trimmed. Example: "Fix x\n\nmore" gives "Fix x"; a one-line
		// message is returned whole.
		return end < 0 ? message : message.substring(0, end).trim();
	}
}
