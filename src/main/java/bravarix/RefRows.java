package bravarix;

import java.util.List;

/**
 * The label rows of one graph node (label nodes, head nodes, the formatter row) and the labels
 * shown for them.
 */
public class RefRows {
	/**
	 * Raw lists: the rows hold mixed node kinds, so each element needs a cast on read.
	 */
	private final List rows;
	private final List labels;

	public RefRows(List rows, List labels) {
		this.rows = rows;
		this.labels = labels;
	}

	public List getRows() {
		return rows;
	}

	public List getLabels() {
		return labels;
	}
}
