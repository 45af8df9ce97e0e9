package bravarix;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The graph being laid out: one node per element, and the heads that get the leftmost lanes.
 */
public class LayoutGraph {
	final Set<?> heads;
	/**
	 * Keyed by element through its equals and hashCode.
	 */
	final Map<Object, GraphCommit> nodes = new HashMap<>();

	public LayoutGraph(Set<?> layoutHeads) {
		this.heads = layoutHeads;
	}
}
