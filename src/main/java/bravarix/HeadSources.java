package bravarix;

import java.io.IOException;

import org.eclipse.jgit.lib.Constants;

public final class HeadSources {
	private HeadSources() {
	}

	/**
	 * Reads HEAD once; a detached HEAD gives {@link NamedRef#HEAD}, an unreadable one null.
	 */
	public static HeadSource forRepository(GitRepo repository) {
		NamedRef head;
		try {
			String branch = repository.getFullBranch();
			// A name under refs/ is the branch; any other value, such as a detached HEAD's commit
			// id, means HEAD.
			head = branch == null ? null : branch.startsWith(Constants.R_REFS) ? NamedRef.of(branch) : NamedRef.HEAD;
		} catch (IOException e) {
			head = null;
		}
		NamedRef current = head;
		// The source never reads again.
		return () -> current;
	}
}
