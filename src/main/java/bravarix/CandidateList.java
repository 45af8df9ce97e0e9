/*
 * Builds a compact merge result for search candidates, held by callers as a plain Object that is
 * null, one Candidate, or a CandidateList, and passed back through the static methods. merge joins
 * two such values. It keeps the shallowest candidate per parent and caps the size by dropping the
 * names that sort last. toCollection then returns the surviving nodes sorted by name.
 */
package bravarix;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CandidateList {
	/**
	 * Orders candidates by node name. It sets the output order of toCollection and decides which
	 * entries truncation removes.
	 */
	private static final Comparator<Candidate> ORDER = (l, r) -> {
		return Compare.compare(Candidate.getNode(l).getName(), Candidate.getNode(r).getName());
	};
	
	public static Object newCandidate(@NotNull final NamedRef node, @Nullable final CanonicalRef parent, final int depth) {
		return new Candidate(node, parent, depth);
	}
	
	public static @NotNull Collection toCollection(@Nullable final Object value) {
		if (value == null) return Collections.emptySet();
		// A single candidate becomes its node directly, with no pruning.
		if (value instanceof Candidate) return Collections.singleton(Candidate.getNode((Candidate)value));
		if (value instanceof CandidateList) {
			final LinkedList<Candidate> entries = ((CandidateList)value).entries;
			// Prunes the held list in place, so later merges of the same value see the pruned
			// entries.
			prune(entries);
			return Collections.unmodifiableList(CollectionUtil.sorted(entries, ORDER)
					.stream()
					.map(node -> Candidate.getNode(node))
					.collect(Collectors.toList()));
		}
		// Any other type throws ActionNotFoundException; copy and asList follow the same rule.
		throw new ActionNotFoundException();
	}
	
	public static @Nullable Object merge(@Nullable final Object target, @Nullable final Object source, final int maxSize) {
		if (source == null) return target;
		// Copies the source so the result never shares a list with it.
		if (target == null) return copy(source);
		// When two candidates share a parent and have equal depth, the target is kept, because
		// isShallower is strict.
		if ((target instanceof Candidate) && (source instanceof Candidate)) {
			final Candidate targetValue = (Candidate)target;
			final Candidate sourceValue = (Candidate)source;
			// two candidates below the same parent: only the shallower one is kept
			if ((targetValue.parent != null) && (sourceValue.parent != null) && Objects.equals(targetValue.parent.getNode(), sourceValue.parent.getNode())) return
					(isShallower(sourceValue, targetValue)) ? source : target;
			// With different or missing parents, both candidates go into a two-entry list that
			// stays unpruned until a later merge or toCollection.
			final CandidateList result = new CandidateList();
			result.entries.add(targetValue);
			result.entries.add(sourceValue);
			return result;
		}
		
		final CandidateList result = new CandidateList();
		// asList returns a CandidateList's own list, but addAll copies its elements, so neither
		// input is changed.
		result.entries.addAll(asList(target));
		result.entries.addAll(asList(source));
		prune(result.entries);
		// Example with maxSize 2 and pruned names c, a, b: the entries are sorted to a, b, c, c is
		// removed, and truncated becomes true.
		if (result.entries.size() > maxSize) {
			result.entries = new LinkedList<Candidate>(CollectionUtil.sorted(result.entries, ORDER));
			while (result.entries.size() > maxSize) {
				// Set only when at least one entry is removed; isTruncated reports it.
				result.truncated = true;
				result.entries.removeLast();
			}
		}
		return result;
	}
	
	public static @Nullable Object copy(@Nullable final Object arg) {
		if (arg == null) return null;
		// A Candidate is returned as is, since all its fields are final.
		if (arg instanceof Candidate) return arg;
		if (arg instanceof CandidateList) {
			final CandidateList source = (CandidateList)arg;
			final CandidateList target = new CandidateList();
			// A fresh list keeps later pruning or truncation of the copy away from the source.
			target.entries = new LinkedList<>(source.entries);
			target.truncated = source.truncated;
			return target;
		}
		throw new ActionNotFoundException();
	}
	
	public static boolean isTruncated(@Nullable final Object obj) {
		// Returns false for null and for a single Candidate.
		return (obj instanceof CandidateList) && ((CandidateList)obj).truncated;
	}
	
	private LinkedList<Candidate> entries = new LinkedList<>();
	private boolean truncated;
	
	@Override
	public String toString() {
		return entries.toString();
	}
	
	/**
	 * Strict comparison, so equal depths are never shallower.
	 */
	private static boolean isShallower(final Candidate value, final Candidate reference) {
		return value.depth < reference.depth;
	}
	
	private static @NotNull List asList(@Nullable final Object obj) {
		if (obj == null) return Collections.emptyList();
		if (obj instanceof Candidate) return Collections.singletonList((Candidate)obj);
		if (obj instanceof CandidateList) return ((CandidateList)obj).entries;
		throw new ActionNotFoundException();
	}
	
	// drops duplicate nodes and keeps only the shallowest candidate per parent;
	// candidates without a parent are all kept
	private static void prune(final Collection collection) {
		final Map<Object, Candidate> nodeToEntryMap = new HashMap<>();
		final LinkedList<Candidate> result = new LinkedList<>();
		final Set<NamedRef> visited = new HashSet<>();
		for (final Candidate candidate: (Collection<Candidate>)collection) {
			// The first occurrence of each node wins, even when a later one is shallower.
			if (!visited.add(candidate.getNode(candidate))) continue;
			if (candidate.parent == null) {
				result.add(candidate);
			}
			else {
				final Candidate lastAdded = nodeToEntryMap.get(candidate.parent.getNode());
				// An equal-depth candidate under the same parent does not replace the earlier one.
				if ((lastAdded == null) || isShallower(candidate, lastAdded)) {
					nodeToEntryMap.put(candidate.parent.getNode(), candidate);
				}
			}
		}
		// Output order is the per-parent winners in HashMap order, then the parentless candidates
		// in input order; toCollection sorts afterwards.
		collection.clear();
		collection.addAll(nodeToEntryMap.values());
		collection.addAll(result);
	}
}
