/*
 * Holds one search hit: a node, an optional parent and a depth. CandidateList keeps the shallower
 * of two candidates that share a parent node.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class Candidate {
	@NotNull
	private final NamedRef node;
	@Nullable
	final CanonicalRef parent;
	final int depth;
	
	Candidate(@NotNull final NamedRef node, @Nullable final CanonicalRef parent, final int depth) {
		this.node = node;
		this.parent = parent;
		this.depth = depth;
	}
	
	@Override
	public String toString() {
		return node.getName();
	}
	
	static NamedRef getNode(final Candidate value) {
		return value.node;
	}
}
