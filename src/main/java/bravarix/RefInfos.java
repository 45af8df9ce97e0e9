package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Holds static helpers only; the private constructor prevents instances.
 */
public final class RefInfos {
	private RefInfos() {
	}

	/**
	 * The id under which the ref map knows the commit.
	 */
	public static GitObjectId from(@NotNull LogCommit info) {
		return info.getId();
	}
}
