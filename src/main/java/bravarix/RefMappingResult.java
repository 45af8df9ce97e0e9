package bravarix;

import java.util.List;

/**
 * The refs mapped to one node: per group (ordered by pattern index) and the singles.
 */
final class RefMappingResult {
	private final List<RefGroupResult> groups;
	private final List<NamedRef> singles;
	private final boolean truncated;

	/**
	 * The lists are stored as passed, without a copy, so a caller's later changes show through.
	 */
	RefMappingResult(List<RefGroupResult> groups, List<NamedRef> singles, boolean truncated) {
		this.groups = groups;
		this.singles = singles;
		this.truncated = truncated;
	}

	List<RefGroupResult> getGroups() {
		return groups;
	}

	List<NamedRef> getSingles() {
		return singles;
	}

	/**
	 * True if a group or the singles hit their limit and dropped refs.
	 */
	boolean isTruncated() {
		return truncated;
	}

	@Override
	public String toString() {
		// Example: groups [a] and singles [b], truncated, give "[a] [b] (truncated)".
		return groups + " " + singles + (truncated ? " (truncated)" : "");
	}
}
