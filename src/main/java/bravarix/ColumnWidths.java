package bravarix;

/**
 * The measured widths of a graph row: the lanes on the left, the text after them.
 */
public final class ColumnWidths {
	private final int graphWidth;

	public ColumnWidths(int graphWidth) {
		this.graphWidth = graphWidth;
	}

	public int getGraphWidth() {
		return graphWidth;
	}
}
