package com.miratra.bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import bravarix.GitRepo;
import bravarix.GitRepository;
import bravarix.HeadPathCache;
import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.TaskRunner;
import bravarix.NavigationHistory;
import bravarix.RepoPath;
import bravarix.RepositoryContext;
import bravarix.RepositoryPool;
import bravarix.Storage;
import bravarix.UserException;
import bravarix.ViewModel;
import bravarix.ViewServices;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * The repository of a window as its panels see it: the pool it is taken from, the files at HEAD, the commits of HEAD,
 * the stashes, the back/forward history, the search's settings and the task runner.
 */
public final class RepositoryModel extends RepositoryContext {
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.repository");
	/** The most commits the commits panel lists. */
	private static final int MAX_COMMITS = 1000;

	private final RepoPath repository;
	private final RepositoryPool pool;
	private final Storage store;
	/**
	 * One cache per model, so File|Open and the file panels read the same HEAD paths.
	 */
	private final HeadPathCache index = new HeadPathCache();
	private final ViewServices services;

	public RepositoryModel(@NotNull RepoPath repository, boolean bare, @NotNull RepositoryPool pool, @NotNull Storage store,
			@NotNull ViewServices services, @NotNull Predicate<String> fileFilter) {
		// The display name is the repository directory's last segment. A root path has no file
		// name and fails here.
		super(repository.getPath().getFileName().toString(), bare, services.getStashes(), fileFilter);
		this.repository = repository;
		this.pool = pool;
		this.store = store;
		this.services = services;
	}

	@NotNull
	public RepositoryPool getPool() {
		return pool;
	}

	@NotNull
	public Storage getStore() {
		return store;
	}

	@NotNull
	@Override
	public Storage getSearch() {
		// Search settings and the store are the same object.
		return store;
	}

	/** The paths at HEAD that File|Open proposes; the file panels list them too. */
	@NotNull
	public HeadPathCache getIndex() {
		return index;
	}

	@NotNull
	public TaskRunner getExecutor() {
		return services.getExecutor();
	}

	@NotNull
	public RepoPath getRepository() {
		return repository;
	}

	@NotNull
	public NavigationHistory getHistory() {
		return services.getHistory();
	}

	@NotNull
	public RepositoryModel getModel() {
		// The model is its own model, so callers reaching through getModel() land here.
		return this;
	}

	@NotNull
	public Predicate<String> getFileFilter() {
		return getFilter();
	}

	@NotNull
	public ViewModel getSelectionModel() {
		return services.getModel();
	}

	/** The paths of the files at HEAD (read again when HEAD moved); none in a repository without commits. */
	@NotNull
	public List<String> getFiles() {
		// Each call takes the repository from the pool and returns it in finally, even when
		// listing fails.
		GitRepository git = pool.open(repository.getPath());
		try {
			return index.getHeadPaths(git);
		} catch (UserException e) {
			LOG.warn("Could not list the files of " + repository, e);
			return List.of();
		} finally {
			git.release();
		}
	}

	/** The commits of HEAD, newest first, at most {@value #MAX_COMMITS} of them. */
	@NotNull
	public List<RevCommit> getLog() {
		List<RevCommit> commits = new ArrayList<>();
		GitRepository git = pool.open(repository.getPath());
		// The walk is closed before the finally block releases the repository.
		try (RevWalk walk = git.getRepository().newRevWalk()) {
			ObjectId head = git.getRepository().resolve("HEAD");
			// HEAD resolves to null in a repository without commits, and the list then stays
			// empty.
			if (head != null) {
				walk.markStart(walk.parseCommit(head));
				// The size check runs after next(), so with 1000 commits collected one more commit
				// is read and not added.
				for (RevCommit commit = walk.next(); commit != null && commits.size() < MAX_COMMITS; commit = walk.next()) {
					commits.add(commit);
				}
			}
		} catch (IOException e) {
			// A failure midway is logged, and the commits collected so far are returned.
			LOG.warn("Could not list the commits of " + repository, e);
		} finally {
			git.release();
		}
		return commits;
	}

	/** The stashes, newest first: the entries of the stash ref's log. */
	@NotNull
	public List<ReflogEntry> getStashEntries() {
		// No exception is caught here. Whatever getReflog throws reaches the caller, after the
		// repository is released.
		GitRepository git = pool.open(repository.getPath());
		try {
			//noinspection unchecked
			return GitRepo.getReflog("refs/stash", git.getRepository());
		} finally {
			git.release();
		}
	}
}
