package bravarix;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The refs pointing at each commit, by commit id.
 */
public class Index extends HashMap<Sha, Set<NamedRef>> {
	public static Index create() {
		return new Index();
	}

	public void addRef(@NotNull TreeId commit, @NotNull NamedRef ref) {
		computeIfAbsent(ShaUtil.fromAnyObjectId(ShaUtil.asSha(commit)), k -> new HashSet<>()).add(ref);
	}

	/**
	 * The refs pointing at the commit; empty for none.
	 */
	@NotNull
	public Set pathsFor(@NotNull TreeId commit) {
		return getOrDefault(commit, Collections.emptySet());
	}

	/**
	 * Equal keys mean equal refs.
	 */
	public Object getKey() {
		return new HashMap<>(this);
	}
}
