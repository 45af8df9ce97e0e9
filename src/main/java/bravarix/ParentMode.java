package bravarix;

/**
 * Which parents of a merge the history walkers follow for a path.
 */
public enum ParentMode {
	/**
	 * OriginsLoader uses PRIMARY_PARENT_ONLY to find the commit that last changed a file.
	 */
	PRIMARY_PARENT_ONLY, ALL_PARENTS, UNCHANGED_AND_PRIMARY_PARENT, UNCHANGED_AND_PRIMARY_PARENT_EXCEPT_FOR_ADDITION_IN_MERGE
}
