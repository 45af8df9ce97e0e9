package bravarix;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The refs mapped onto each commit by all spans of a load.
 */
public class MappingSummary {
	private final Map<TreeId, List<ObjectRef>> refs;

	MappingSummary(Map<TreeId, List<ObjectRef>> refs) {
		this.refs = refs;
	}

	@NotNull
	public List<ObjectRef> refsFor(@NotNull TreeId commit) {
		return refs.getOrDefault(commit, Collections.emptyList());
	}
}
