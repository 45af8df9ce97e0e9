/*
 * Opens a repository from a pool when constructed and releases it on close, so it suits
 * try-with-resources. Each getRepository call checks validity first and throws UserException if
 * the check fails.
 */
package bravarix;

import java.io.Closeable;

import org.jetbrains.annotations.NotNull;

public final class RepositoryHandle implements Closeable {
	private static final Logger log = LoggerFactory.getLogger("bravarix.repository");

	private final GitRepository repo;

	public RepositoryHandle(@NotNull RepoPath repository, @NotNull RepositoryPool pool) {
		repo = pool.open(repository.getPath());
	}

	@Override
	public void close() {
		repo.release();
	}

	public GitRepository getRepository() throws UserException {
		repo.checkValid();
		return repo;
	}
}
