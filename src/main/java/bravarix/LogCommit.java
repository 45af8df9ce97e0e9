package bravarix;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * A commit the log graph shows, with the id it is known by.
 */
public class LogCommit {
	private final GitObjectId id;
	private final RevCommit commit;

	/**
	 * Both are required; the id is kept beside the commit as given, not read from it.
	 */
	public LogCommit(@NotNull GitObjectId id, @NotNull RevCommit commit) {
		this.id = id;
		this.commit = commit;
	}

	public GitObjectId getId() {
		return id;
	}

	public RevCommit getCommit() {
		return commit;
	}
}
