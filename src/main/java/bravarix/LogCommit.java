package bravarix;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * A commit the log graph shows, with the id it is known by.
 */
public class LogCommit {
	private final TreeId id;
	private final RevCommit commit;

	public LogCommit(@NotNull TreeId id, @NotNull RevCommit commit) {
		this.id = id;
		this.commit = commit;
	}

	public TreeId getId() {
		return id;
	}

	public RevCommit getCommit() {
		return commit;
	}
}
