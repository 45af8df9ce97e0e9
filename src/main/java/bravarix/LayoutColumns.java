package bravarix;

import java.util.Collections;

/**
 * Column policy of the log graph: a commit entry links to the parent entries it was given.
 */
public final class LayoutColumns {
	private LayoutColumns() {
	}

	public static LayoutBackend defaultColumns() {
		// Only a RefEntry links, and its getChildren serves as its parent list. Every other
		// element links to nothing.
		return element -> element instanceof RefEntry ? ((RefEntry) element).getChildren() : Collections.emptyList();
	}
}
