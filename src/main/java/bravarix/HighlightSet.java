package bravarix;

import java.util.Set;

/**
 * The items whose rows are highlighted in the graph.
 */
public class HighlightSet {
	private final Set<?> items;

	/**
	 * The set is held as given, so later changes to it change the highlighting.
	 */
	public HighlightSet(Set<?> items) {
		this.items = items;
	}

	public boolean contains(Object item) {
		return items.contains(item);
	}
}
