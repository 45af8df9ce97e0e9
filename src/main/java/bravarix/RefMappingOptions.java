/*
 * Bundles the settings used while mapping refs: whether all should be merged, whether seen refs
 * are tracked, and the caps on the group and single candidate lists.
 */
package bravarix;

import com.miratra.q.core.prop.IntProp;
import com.miratra.q.core.prop.QPropDescI;

public class RefMappingOptions {

	private static final IntProp GROUP_LIMIT_PROP = new @QPropDescI(key = "refMapping.groupCanonicalLimit", def = 10, needsRestart = false, desc = "When mapping refs of a group, this limits the amount of 'concurrent' refs to be managed. Using high values in combination with specific repository structures may become inefficient.") GroupLimitProp();

	private static final IntProp SINGLE_LIMIT_PROP = new @QPropDescI(key = "refMapping.singleLimit", def = 100, needsRestart = false, desc = "When mapping refs, this limits the amount of 'concurrent' refs to be managed. Using high values in combination with specific repository structures may become inefficient.") SingleLimitProp();

	private final boolean mergeAll;
	private final boolean trackSeen;

	private final int groupLimit;
	private final int singleLimit;

	/**
	 * Reads both limits from the configurable properties, whose declared defaults are 10 for
	 * groups and 100 for singles.
	 */
	public RefMappingOptions(boolean mergeAll, boolean trackSeen) {
		this(mergeAll, trackSeen, GROUP_LIMIT_PROP.getValue(), SINGLE_LIMIT_PROP.getValue());
	}

	public RefMappingOptions(boolean mergeAll, boolean trackSeen, int groupLimit, int singleLimit) {
		this.mergeAll = mergeAll;
		this.trackSeen = trackSeen;
		this.groupLimit = groupLimit;
		this.singleLimit = singleLimit;
	}

	public boolean isMergeAll() {
		return mergeAll;
	}

	/**
	 * When false, groups keep no seen set and NodeRefMapper.getAllRefs returns null.
	 */
	public boolean isTrackingSeen() {
		return trackSeen;
	}

	public int getGroupLimit() {
		return groupLimit;
	}

	public int getSingleLimit() {
		return singleLimit;
	}
}
