package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Maps refs over the commits of a span: each commit gets a NodeRefMapper holding the refs pointing
 * at it plus the ones carried over from the commits it is reached from. With direction >= 0 refs are
 * carried from a child to its parents (the walk passes children first, by descending topo index of
 * the node cache); with direction < 0 from a parent to its children. The walk (CommitGraphVisitor)
 * passes each commit to onChange.
 */
class RefTreeMapping {

	/**
	 * Prepares the mapping of the refs of refIndex (commit id to refs) over the nodes of refKeys
	 * found in the node cache.
	 */
	@NotNull
	public static RefTreeMapping compute(@NotNull Collection<? extends AnyObjectId> refKeys, @NotNull Map<? extends AnyObjectId, ? extends Collection<NamedRef>> refIndex,
			@NotNull NodeCacheView view, int direction, @NotNull RefMapping refMapping, @NotNull RefMappingOptions options) {
		// Ids not in the node cache are dropped here and take no part in the walk.
		List<CommitParents> nodes = new ArrayList<>();
		for (AnyObjectId id : refKeys) {
			CommitParents node = view.find(id);
			if (node != null) {
				nodes.add(node);
			}
		}
		return new RefTreeMapping(nodes, refIndex, direction, refMapping, options);
	}

	private final Map<? extends AnyObjectId, ? extends Collection<NamedRef>> refIndex;
	private final RefMapping refMapping;
	private final RefMappingOptions options;
	private final Set<CommitParents> span;
	/**
	 * Built only for direction < 0; when it is null, targets come from the node's own parents.
	 */
	private final Map<CommitParents, List<CommitParents>> children;
	/**
	 * Mappers already fed by a reached-from commit, waiting for that commit's own turn in
	 * onChange.
	 */
	private final Map<CommitParents, NodeRefMapper> pending = new HashMap<>();
	/**
	 * Insertion-ordered, so iteration follows the order of the onChange calls.
	 */
	private final Map<Sha, RefMappingResult> mappedRefs = new LinkedHashMap<>();
	private final int direction;

	private RefTreeMapping(List<CommitParents> nodes, Map<? extends AnyObjectId, ? extends Collection<NamedRef>> refIndex, int direction, RefMapping refMapping, RefMappingOptions options) {
		this.refIndex = refIndex;
		this.refMapping = refMapping;
		this.options = options;
		this.direction = direction;
		this.span = new HashSet<>(nodes);
		if (direction >= 0) {
			children = null;
		} else {
			children = new HashMap<>();
			for (CommitParents node : nodes) {
				for (CommitParents parent : CommitParents.getParents(node)) {
					children.computeIfAbsent(parent, p -> new ArrayList<>()).add(node);
				}
			}
		}
	}

	/**
	 * Maps one commit; the commits it is reached from must have been passed before.
	 */
	public void onChange(@NotNull CommitParents node, @NotNull Sha id) {
		// Removed so a node's mapper is dropped once it is mapped; a second call for the same node
		// would start from a fresh mapper.
		NodeRefMapper mapper = pending.remove(node);
		if (mapper == null) {
			mapper = NodeRefMapper.create(node, refMapping, options);
		}
		Collection<NamedRef> refs = refIndex.get(id);
		if (refs != null) {
			// Refs at commits nearer to the ones they are carried to count as shallower.
			for (NamedRef ref : refs) {
				// Example: a ref at index 40 gets depth 40 with direction 1 and -40 with direction
				// -1.
				mapper.add(ref, direction * node.getIndex());
			}
		}
		// A repeated id replaces its earlier result but keeps its first position in the map.
		mappedRefs.put(id, mapper.toResult());

		// A canonical can be unified only while it is a root, so the mapper joins at most one other.
		boolean unify = options.isMergeAll();
		// Children come from the prepared map and parents from the node itself; a node with no
		// children gets an empty list.
		List<CommitParents> targets = children != null ? children.getOrDefault(node, Collections.emptyList()) : List.of(CommitParents.getParents(node));
		for (CommitParents target : targets) {
			// Targets outside the span are skipped, so refs stop at the span's edge.
			if (span.contains(target)) {
				pending.computeIfAbsent(target, t -> NodeRefMapper.create(t, refMapping, options)).mergeFrom(mapper, unify);
				// Cleared after the first target in the span, so every later target only merges.
				unify = false;
			}
		}
	}

	/**
	 * The mapped refs per commit id, in walk order.
	 */
	@NotNull
	public Map<Sha, RefMappingResult> getMappedRefs() {
		// This is the live map, not a copy; later onChange calls keep adding to it.
		return mappedRefs;
	}
}
