package bravarix;

import java.util.List;

/**
 * Marks the laid-out rows whose item is in the highlight set.
 */
public class RowDecorator {
	private final HighlightSet highlights;

	public RowDecorator(HighlightSet highlights) {
		this.highlights = highlights;
	}

	public void decorate(List<?> rows) {
		for (Object row : rows) {
			// Every row must be a GraphCommit; any other element throws ClassCastException.
			GraphCommit commit = (GraphCommit) row;
			commit.setHighlighted(highlights.contains(commit.getItem()));
		}
	}
}
