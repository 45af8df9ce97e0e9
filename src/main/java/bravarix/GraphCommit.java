package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A laid-out row of the commit graph: its row, its lane (column) and the edges to the linked rows
 * below it.
 */
public class GraphCommit implements GraphItem {
	private final int row;
	private final Object item;
	/**
	 * getEdges returns this list itself, so edges are added through it.
	 */
	private final List<GraphRange> edges = new ArrayList<>();
	/**
	 * Set by the layout after construction, and 0 until then.
	 */
	private int column;
	private boolean highlighted;

	GraphCommit(int row, @NotNull Object item) {
		this.row = row;
		this.item = item;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	void setColumn(int column) {
		this.column = column;
	}

	@NotNull
	@Override
	public Object getItem() {
		return item;
	}

	/**
	 * Edges to linked rows further down, in link order (the first continues this row's lane).
	 */
	public List<GraphRange> getEdges() {
		return edges;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	@Override
	public String toString() {
		// Row and lane, e.g. "12:3 ", then the item.
		return row + ":" + column + " " + item;
	}
}
