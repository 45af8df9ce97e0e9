package bravarix;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs mapped onto each commit by all spans of a load.
 */
public class MappingSummary {
	private final Map<Sha, RefMappingResult> results;

	MappingSummary(Map<Sha, RefMappingResult> results) {
		// The map is kept as given, not copied, so later changes to it show through here.
		this.results = results;
	}

	/**
	 * The mapping of the commit, or null when no span reached it.
	 */
	@Nullable
	public RefMappingResult resultFor(@NotNull GitObjectId commit) {
		return results.get(commit);
	}
}
