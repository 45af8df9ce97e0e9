package bravarix;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The refs pointing at each commit.
 */
public class Index {
	private final Map<TreeId, Set<NamedRef>> refs = new HashMap<>();

	public static Index create() {
		return new Index();
	}

	public void addRef(@NotNull TreeId commit, @NotNull NamedRef ref) {
		refs.computeIfAbsent(commit, k -> new HashSet<>()).add(ref);
	}

	/**
	 * The refs pointing at the commit; empty for none.
	 */
	@NotNull
	public Set pathsFor(@NotNull TreeId commit) {
		return refs.getOrDefault(commit, Collections.emptySet());
	}

	/**
	 * Equal keys mean equal refs.
	 */
	public Object getKey() {
		return refs;
	}
}
