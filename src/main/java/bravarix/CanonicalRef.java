package bravarix;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks which nodes have been merged into one canonical node.
 */
final class CanonicalRef {

	/**
	 * Union-by-size. Only roots may be merged, and all members end up pointing directly at the new
	 * root.
	 */
	public static CanonicalRef union(@NotNull CanonicalRef c1, @NotNull CanonicalRef c2) {
		Assertions.assertTrue(c1.parent == null);
		Assertions.assertTrue(c2.parent == null);
		int size1 = c1.members != null ? c1.members.size() : 0;
		int size2 = c2.members != null ? c2.members.size() : 0;

		// Keep the one with more members.
		CanonicalRef target;
		CanonicalRef source;
		if (size1 >= size2) {
			target = c1;
			source = c2;
		} else {
			target = c2;
			source = c1;
		}

		if (target.members == null) {
			target.members = new HashSet<>();
		}
		// The source is a root, so its own node is added as a member along with its members.
		source.parent = target.node;
		target.members.add(source.node);
		if (source.members == null) {
			// Shortcut - just return.
			return target;
		}
		target.members.addAll(source.members);
		for (RefLink sourceNode : source.members) {
			sourceNode.ref.parent = target.node;
		}
		return target;
	}

	private final Object value;
	private final RefLink node;

	// Node of the canonical this one was merged into, if any.
	private RefLink parent;
	private Set<RefLink> members;

	public CanonicalRef(@NotNull Object value) {
		this.node = new RefLink(this);
		this.value = value;
	}

	/**
	 * Identity-based; use as a hash key is rejected with an exception.
	 */
	@Override
	public int hashCode() {
		// Not meant to be used as a key.
		throw new ActionNotFoundException();
	}

	@Override
	public boolean equals(Object obj) {
		throw new ActionNotFoundException();
	}

	@Override
	public String toString() {
		if (parent != null) {
			return parent.ref.value + "<=" + value;
		}
		return value + (members != null ? "=>" + members.stream().map(m -> m.ref.value).collect(Collectors.toSet()) : "");
	}

	/**
	 * The root's link if this was merged, otherwise its own.
	 */
	public Object getNode() {
		return parent != null ? parent : node;
	}
}
