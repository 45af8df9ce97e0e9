package bravarix;

import java.util.Comparator;
import java.util.function.ToIntFunction;

/**
 * Nodes kept in ascending order of an int key (the topo index).
 */
class IndexedNodeList extends SortedNodeList {
	IndexedNodeList(int capacity, boolean unused1, boolean unused2, ToIntFunction<CommitParents> key) {
		// The key is boxed and compared in natural Integer order; indexOf(int) boxes the same way.
		super(capacity, node -> key.applyAsInt(node), (Comparator) Comparator.naturalOrder());
	}

	int indexOf(int k) {
		return indexOf(Integer.valueOf(k));
	}
}
