package bravarix;

import java.util.List;

/**
 * The refs one group pattern holds at a node, plus the snapshot refs that have dropped out since.
 */
final class RefGroupResult {
	private final List<NamedRef> refs;
	private final List<NamedRef> droppedSnapshot;
	private final int index;

	RefGroupResult(List<NamedRef> refs, List<NamedRef> droppedSnapshot, int index) {
		// Both lists are kept as given, not copied.
		this.refs = refs;
		this.droppedSnapshot = droppedSnapshot;
		this.index = index;
	}

	List<NamedRef> getRefs() {
		return refs;
	}

	List<NamedRef> getDroppedSnapshot() {
		return droppedSnapshot;
	}

	/**
	 * Position of the group pattern in the RefMapping.
	 */
	int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		// Prints e.g. "2:[refs/heads/main]".
		return index + ":" + refs;
	}
}
