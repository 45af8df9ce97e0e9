/*
 * Holds the refs of one group: those whose names fully match the group's pattern, kept in a
 * candidate list capped by the group limit, plus a snapshot and an optional set of every ref seen.
 * The snapshot is captured from refs on the first add or merge after clearSnapshot, so it records
 * the state at that point.
 */
package bravarix;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefGroup {

	/**
	 * Uses matches, so the whole ref name must match the pattern, not just a part of it.
	 */
	public static boolean matches(@NotNull NamedRef r, @NotNull Pattern pattern) {
		return pattern.matcher(r.getName()).matches();
	}

	public static RefGroup create(@NotNull CanonicalRef canonical, @NotNull Pattern pattern, int index, @NotNull NamedRef ref, int refId, @NotNull RefMappingOptions settings) {
		Assertions.assertTrue(matches(ref, pattern));
		Set<NamedRef> seen;
		if (settings.isTrackingSeen()) {
			seen = new HashSet<>();
			seen.add(ref);
		} else {
			seen = null;
		}
		// The same candidate object starts out as both refs and snapshot.
		Object candidate = CandidateList.newCandidate(ref, canonical, refId);
		return new RefGroup(canonical, pattern, index, seen, candidate, candidate, settings);
	}

	public static RefGroup copyOf(@NotNull CanonicalRef canonical, @NotNull RefGroup other) {
		return new RefGroup(canonical, other.pattern, other.index, other.seen != null ? new HashSet<>(other.seen) : null, CandidateList.copy(other.refs), CandidateList.copy(other.snapshot), other.settings);
	}

	@NotNull
	private final Pattern pattern;

	@Nullable
	private final Set<NamedRef> seen;

	@NotNull
	private final CanonicalRef canonical;

	@Nullable
	private Object refs;
	@Nullable
	private Object snapshot;
	@NotNull
	private final RefMappingOptions settings;

	private final int index;

	private RefGroup(@NotNull CanonicalRef canonical, @NotNull Pattern pattern, int index, @Nullable Set<NamedRef> seen, @Nullable Object refs, @Nullable Object snapshot, @NotNull RefMappingOptions settings) {
		this.canonical = canonical;
		this.pattern = pattern;
		this.index = index;
		this.refs = refs;
		this.snapshot = snapshot;
		this.seen = seen;
		this.settings = settings;
	}

	@Override
	public String toString() {
		return "(" + pattern + ":" + refs + ")";
	}

	/**
	 * Returns false without any change when the name does not match, letting callers try other
	 * groups.
	 */
	public boolean add(@NotNull NamedRef r, int refId) {
		if (!matches(r, pattern)) {
			return false;
		}
		Object ref = CandidateList.newCandidate(r, canonical, refId);

		refs = CandidateList.merge(refs, ref, settings.getGroupLimit());

		// The snapshot is copied after the merge, so it already includes r.
		if (snapshot == null) {
			snapshot = CandidateList.copy(refs);
		}
		if (seen != null) {
			seen.add(r);
		}
		return true;
	}

	@Nullable
	public Set<NamedRef> getSeen() {
		return seen;
	}

	@NotNull
	public Collection<NamedRef> getRefs() {
		return CandidateList.toCollection(refs);
	}

	@NotNull
	public Collection<NamedRef> getSnapshot() {
		return CandidateList.toCollection(snapshot);
	}

	public void clearSnapshot() {
		snapshot = null;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Merges the other group's refs under this group's limit. Seen sets are combined only when
	 * this group tracks them, and then the other group must track them too.
	 */
	public void merge(@NotNull RefGroup other) {
		refs = CandidateList.merge(refs, other.refs, settings.getGroupLimit());

		if (snapshot == null) {
			snapshot = CandidateList.copy(refs);
		}

		if (seen != null) {
			seen.addAll(Assertions.assertNotNull(other.seen));
		}
	}

	/**
	 * Whether the group limit dropped refs.
	 */
	public boolean isTruncated() {
		return CandidateList.isTruncated(refs);
	}
}
