package bravarix;

import java.util.Collections;
import java.util.List;

/**
 * The elements to lay out, in row order, and the display rows made from them.
 */
public class LayoutItems {
	final LayoutGraph graph;
	/**
	 * Starts as an empty list, so a layout run before setElements sees no elements rather than
	 * null.
	 */
	List<?> elements = Collections.emptyList();
	List<GraphCommit> displayElements = Collections.emptyList();

	public LayoutItems(LayoutGraph graph) {
		this.graph = graph;
	}

	public void setElements(List<?> elements) {
		this.elements = elements;
	}

	public List<GraphCommit> getDisplayElements() {
		return displayElements;
	}
}
