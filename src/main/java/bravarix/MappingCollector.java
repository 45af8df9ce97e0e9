package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the mapped refs of several spans into one summary.
 */
public class MappingCollector {
	private final Map<TreeId, List<ObjectRef>> refs = new HashMap<>();

	public void add(Map<TreeId, List<ObjectRef>> mappedRefs) {
		mappedRefs.forEach((commit, list) -> refs.computeIfAbsent(commit, k -> new ArrayList<>()).addAll(list));
	}

	public Object build() {
		return new MappingSummary(new HashMap<>(refs));
	}
}
