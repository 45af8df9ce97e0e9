package bravarix;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the mapped refs of several spans into one summary.
 */
public class MappingCollector {
	private final Map<Sha, RefMappingResult> results = new HashMap<>();

	public void add(Map<Sha, RefMappingResult> mappedRefs) {
		// Later spans win: a sha added twice keeps the last result.
		results.putAll(mappedRefs);
	}

	public Object build() {
		// Built from a copy, so later adds leave a built summary as it was.
		return new MappingSummary(new HashMap<>(results));
	}
}
