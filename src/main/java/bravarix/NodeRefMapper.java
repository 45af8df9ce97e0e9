/*
 * Collects the refs seen for one node and turns them into a RefMappingResult. Each ref goes into a
 * group keyed by the index of the first matching group pattern of a RefMapping, or else into a
 * capped single list. Refs arrive through add. Mappers of other nodes are folded in through
 * mergeFrom, which merges groups with equal index and, when all refs are synced, unions the
 * CanonicalRef objects so both nodes share one canonical. copyOf starts a mapper for a new node
 * from an existing one's groups and singles, and a suspend counter marks the mapper inactive
 * across nested sections.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NodeRefMapper {
	/**
	 * Orders groups by pattern index and asserts that two distinct groups never share an index.
	 * add and mergeFrom keep one group per index by reusing a matching or same-index group before
	 * creating a new one.
	 */
	private final static Comparator<RefGroup> BY_INDEX = (o1, o2) -> {
		int diff = Integer.compare(o1.getIndex(), o2.getIndex());
		Assertions.assertTrue(diff != 0 || o1 == o2);
		return diff;
	};

	public static NodeRefMapper create(@NotNull Object node, @NotNull RefMapping mapping, @NotNull RefMappingOptions settings) {
		return new NodeRefMapper(new CanonicalRef(node), mapping, settings);
	}

	/**
	 * Each copied group is rebound to the fresh canonical of newNode instead of sharing the other
	 * mapper's canonical.
	 */
	public static NodeRefMapper copyOf(@NotNull Object newNode, @NotNull NodeRefMapper other) {
		CanonicalRef canonical = new CanonicalRef(newNode);
		NodeRefMapper copy = new NodeRefMapper(canonical, other.mapping, other.settings);
		if (other.groups != null) {
			copy.groups = new ArrayList<>();
			for (RefGroup group : other.groups) {
				copy.groups.add(RefGroup.copyOf(canonical, group));
			}
		}
		copy.singles = CandidateList.copy(other.singles);
		return copy;
	}

	@NotNull
	private CanonicalRef canonical;
	@NotNull
	private final RefMappingOptions settings;
	@NotNull
	private final RefMapping mapping;
	@Nullable
	private List<RefGroup> groups;
	@Nullable
	private Object singles;
	/**
	 * Nesting depth of suspend calls; the mapper counts as active only at zero.
	 */
	private int suspendDepth;

	private NodeRefMapper(@NotNull CanonicalRef canonical, @NotNull RefMapping mapping, @NotNull RefMappingOptions settings) {
		this.canonical = canonical;
		this.mapping = mapping;
		this.settings = settings;
	}

	@Override
	public String toString() {
		return canonical + " (groups=" + groups + ";singles=" + singles + ")";
	}

	public void suspend() {
		suspendDepth++;
	}

	public void resume() {
		// Each resume must pair with an earlier suspend, so the depth never goes below zero.
		Assertions.assertTrue(suspendDepth > 0);
		suspendDepth--;
	}

	public boolean isActive() {
		return suspendDepth == 0;
	}

	@NotNull
	public RefMappingResult toResult() {
		List<RefGroupResult> groupResults = new ArrayList<>();
		Set<NamedRef> allMapped = new HashSet<>();
		Set<NamedRef> allSnapshotted = new HashSet<>();
		boolean truncated = false;
		if (groups != null) {
			// Sort by index, so we act deterministic:
			List<RefGroup> groupsSorted = CollectionUtil.sorted(groups, BY_INDEX);
			for (RefGroup group : groupsSorted) {
				List<NamedRef> refs = new ArrayList<>();
				List<NamedRef> snapshot = new ArrayList<>();
				for (NamedRef ref : group.getRefs()) {
					// A ref may appear in only one group's refs; the assertion fails if two groups
					// hold the same ref.
					Assertions.assertTrue(allMapped.add(ref));
					refs.add(ref);
				}
				for (NamedRef ref : group.getSnapshot()) {
					Assertions.assertTrue(allSnapshotted.add(ref));
					// Snapshot entries already among this group's current refs are left out, so
					// the result's snapshot list holds only refs not in its refs list.
					if (!refs.contains(ref)) {
						snapshot.add(ref);
					}
				}

				groupResults.add(new RefGroupResult(refs, snapshot, group.getIndex()));
				// The result is marked truncated if any group or the single list reports
				// truncation.
				truncated |= group.isTruncated();
			}
		}
		List<NamedRef> singlesCopy = new ArrayList<>(CandidateList.toCollection(singles));
		truncated = truncated || CandidateList.isTruncated(singles);

		return new RefMappingResult(groupResults, singlesCopy, truncated);
	}

	@Nullable
	public Collection<NamedRef> getAllRefs() {
		// Without seen tracking the groups keep no seen sets, so there is nothing to report and
		// null is returned.
		if (!settings.isTrackingSeen()) {
			return null;
		}
		Set<NamedRef> all = new HashSet<>();
		if (groups != null) {
			for (RefGroup group : groups) {
				all.addAll(Assertions.assertNotNull(group.getSeen()));
			}
		}
		all.addAll(CandidateList.toCollection(singles));
		return all;
	}

	public void resetSnapshots() {
		if (groups != null) {
			for (RefGroup group : groups) {
				group.clearSnapshot();
			}
		}
	}

	/**
	 * Tries existing groups in list order first, and only when none matches is the mapping
	 * consulted. Example: with group patterns [a/.*, b/.*], a first ref a/x creates the group with
	 * index 0, and a later a/y goes into that group through group.add.
	 */
	public void add(@NotNull NamedRef r, int refId) {
		if (groups != null) {
			for (RefGroup group : groups) {
				if (group.add(r, refId)) {
					// Matched.
					return;
				}
			}
		}

		SelectionResult match = mapping.matchGroup(r);
		if (match == null) {
			if (!mapping.matchesSingle(r)) {
				// Just skip.
				return;
			}
			// Refs that match no group pattern but do match a single pattern join the capped
			// single list, with no canonical attached.
			singles = CandidateList.merge(singles, CandidateList.newCandidate(r, null, refId), settings.getSingleLimit());
		} else {
			if (groups == null) {
				groups = new ArrayList<>();
			}
			// match carries the first matching pattern and its index in the mapping's group list.
			RefGroup refGroup = RefGroup.create(canonical, (Pattern) match.getFirst(), ((Integer) match.getSecond()).intValue(), r, refId, settings);
			groups.add(refGroup);
		}
	}

	/**
	 * Groups of the other mapper whose index is already present are merged into the existing
	 * group; the others are copied and bound to this mapper's canonical.
	 */
	public void mergeFrom(@NotNull NodeRefMapper otherMapper, boolean allRefsSynced) {
		if (otherMapper.groups != null) {
			if (this.groups == null) {
				this.groups = new ArrayList<>();
			}
			for (RefGroup otherGroup : otherMapper.groups) {
				RefGroup myGroup = findGroup(this, otherGroup.getIndex());
				if (myGroup != null) {
					myGroup.merge(otherGroup);
				} else {
					groups.add(RefGroup.copyOf(canonical, otherGroup));
				}
			}
		}
		singles = CandidateList.merge(singles, otherMapper.singles, settings.getSingleLimit());

		if (allRefsSynced) {
			// union asserts that both canonicals are roots and may return either one, so the field
			// is reassigned to its result.
			canonical = CanonicalRef.union(canonical, otherMapper.canonical);
		}
	}

	@Nullable
	private static RefGroup findGroup(@NotNull NodeRefMapper mapper, int index) {
		if (mapper.groups == null) {
			return null;
		}
		for (RefGroup group : mapper.groups) {
			if (group.getIndex() == index) {
				return group;
			}
		}
		return null;
	}
}
