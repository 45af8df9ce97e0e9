/*
 * A JGit FS that forwards platform queries and shell launching to the detected platform FS. One
 * shared instance is used. No git executable is ever discovered.
 */
package bravarix;

import java.io.File;

import org.eclipse.jgit.util.FS;

public class DelegatingFS extends FS {
	public static final DelegatingFS INSTANCE = new DelegatingFS();

	/**
	 * The platform FS detected by JGit. Each override forwards to it.
	 */
	private final FS delegate = FS.DETECTED;

	/**
	 * Returns the same object rather than a copy, so every user shares this one FS.
	 */
	public FS newInstance() {
		return this;
	}

	@Override
	public boolean supportsExecute() {
		return delegate.supportsExecute();
	}

	@Override
	public boolean isCaseSensitive() {
		return delegate.isCaseSensitive();
	}

	@Override
	public boolean canExecute(File f) {
		return delegate.canExecute(f);
	}

	@Override
	public boolean setExecute(File f, boolean canExecute) {
		return delegate.setExecute(f, canExecute);
	}

	@Override
	public boolean retryFailedLockFileCommit() {
		return delegate.retryFailedLockFileCommit();
	}

	/**
	 * Returning null means no git executable is found.
	 */
	protected File discoverGitExe() {
		return null;
	}

	@Override
	public ProcessBuilder runInShell(String cmd, String[] args) {
		return delegate.runInShell(cmd, args);
	}
}
