package bravarix;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Function;

/**
 * Array of nodes kept in the order of a key taken from each node, with binary search by key.
 * append and sort allow bulk loading; insert keeps the order.
 */
class SortedNodeList {
	private final Function<CommitParents, Object> key;
	private final Comparator<Object> order;
	private CommitParents[] items;
	private int size;

	@SuppressWarnings("unchecked")
	SortedNodeList(int capacity, boolean unused, Function<CommitParents, Sha> key, Comparator<Sha> order) {
		// Casts away the Sha types so both constructors share one key and order; the boolean only
		// selects this overload.
		this(capacity, (Function) key, (Comparator) order);
	}

	SortedNodeList(int capacity, Function<CommitParents, Object> key, Comparator<Object> order) {
		// Capacity may be zero; the first add then grows the array to 16.
		this.items = new CommitParents[capacity];
		this.key = key;
		this.order = order;
	}

	/**
	 * Position of the node with this key, or -(insertion point) - 1 if there is none.
	 */
	int indexOf(Object k) {
		int lo = 0;
		int hi = size - 1;
		while (lo <= hi) {
			// >>> keeps the midpoint correct even if lo + hi overflows int.
			int mid = (lo + hi) >>> 1;
			int c = order.compare(key.apply(items[mid]), k);
			if (c < 0) {
				lo = mid + 1;
			} else if (c > 0) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		// Example: a key between items 2 and 3 ends with lo 3 and returns -4; -(-4) - 1 gives 3
		// back.
		return -lo - 1;
	}

	CommitParents get(int i) {
		return items[i];
	}

	int size() {
		return size;
	}

	int capacity() {
		return items.length;
	}

	void ensureCapacity(int capacity) {
		if (capacity > items.length) {
			items = Arrays.copyOf(items, capacity);
		}
	}

	private void grow() {
		if (size == items.length) {
			// Doubles the array, with at least 16 slots: 16, 32, 64.
			ensureCapacity(Math.max(16, size * 2));
		}
	}

	/**
	 * Returns false if a node with the same key is already present.
	 */
	boolean insert(CommitParents node) {
		// The binary search needs sorted items, so after append call sort first or the search can
		// miss.
		int pos = indexOf(key.apply(node));
		if (pos >= 0) {
			return false;
		}
		pos = -pos - 1;
		grow();
		// Shifts the tail one slot right to free pos.
		System.arraycopy(items, pos, items, pos + 1, size - pos);
		items[pos] = node;
		size++;
		return true;
	}

	void append(CommitParents node) {
		grow();
		// Ignores order and duplicates; call sort before indexOf or insert.
		items[size++] = node;
	}

	void sort() {
		// The sort is stable, so items with equal keys keep their appended order and duplicates
		// stay.
		Arrays.sort(items, 0, size, (a, b) -> order.compare(key.apply(a), key.apply(b)));
	}

	boolean isSorted() {
		for (int i = 1; i < size; i++) {
			if (order.compare(key.apply(items[i - 1]), key.apply(items[i])) > 0) {
				return false;
			}
		}
		return true;
	}

	CommitParents[] toArray(Class<CommitParents[]> type) {
		// Copies only the first size items, so the array has no trailing nulls.
		return Arrays.copyOf(items, size, type);
	}
}
