package bravarix;

/**
 * Null-safe comparison of values in their natural order; null sorts first.
 */
final class Compare {
	private Compare() {
	}

	static <T extends Comparable<? super T>> int compare(T a, T b) {
		if (a == null || b == null) {
			// Two nulls are equal; a single null sorts before any value.
			return a == b ? 0 : a == null ? -1 : 1;
		}
		return a.compareTo(b);
	}

	static boolean isEqual(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}
}
