package bravarix;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The values recorded for each key, e.g. the refs pointing at each commit.
 */
public class Index<K, V> extends HashMap<K, Set<V>> {
	public static <K, V> Index<K, V> create() {
		return new Index<>();
	}

	public void add(@NotNull K key, @NotNull V value) {
		computeIfAbsent(key, k -> new HashSet<>()).add(value);
	}

	/**
	 * The values of the key; empty for none.
	 */
	@NotNull
	public Set<V> valuesOf(@NotNull Object key) {
		// A missing key gives the shared empty set, which is not stored; a present key gives its
		// live set.
		return getOrDefault(key, Collections.emptySet());
	}

	/**
	 * Records the value for the key; true when it was new there.
	 */
	public boolean addNew(@NotNull K key, @NotNull V value) {
		return computeIfAbsent(key, k -> new HashSet<>()).add(value);
	}

	/**
	 * Equal keys mean equal contents.
	 */
	public Object getKey() {
		// The copy is shallow: the value sets are shared with the index.
		return new HashMap<>(this);
	}
}
