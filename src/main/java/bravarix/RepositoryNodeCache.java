package bravarix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The persistent commit node cache of one repository, kept in the settings directory. It is
 * loaded when the repository is first opened and refreshed from the refs and the reflogs: commits
 * not cached yet get topo indices above the cached ones, parents before children.
 */
class RepositoryNodeCache {
	private static final Logger LOG = LoggerFactory.getLogger("git.nodecache");
	/**
	 * One cache per absolute, normalized git dir, so different spellings of the same path share a
	 * cache. Access is guarded by synchronizing on the map.
	 */
	private static final Map<Path, RepositoryNodeCache> CACHES = new HashMap<>();

	/**
	 * Returns the cache of the repository (loading it on first use) after refreshing it.
	 */
	@NotNull
	public static RepositoryNodeCache open(@NotNull GitRepo repository) throws IOException {
		Path gitDir = repository.getGitDirPath().toAbsolutePath().normalize();
		RepositoryNodeCache cache;
		synchronized (CACHES) {
			cache = CACHES.get(gitDir);
			if (cache == null) {
				// The file name is the Git blob id of the git dir path in UTF-8, which gives one
				// fixed-length name per repository.
				String key = new ObjectInserter.Formatter().idFor(Constants.OBJ_BLOB, gitDir.toString().getBytes(StandardCharsets.UTF_8)).name();
				cache = new RepositoryNodeCache(Preferences.getSettingsDir().resolve("nodecache").resolve(key));
				CACHES.put(gitDir, cache);
			}
		}
		// Refreshed outside the CACHES lock; refresh locks only this cache, so other repositories
		// are not held up.
		cache.refresh(repository);
		return cache;
	}

	private final NodeCache nodes;
	private final ReflogRoots reflogRoots = new ReflogRoots();
	/**
	 * Set once the cache file has been read or cleared; never reset.
	 */
	private boolean loaded;
	@Nullable
	private Object lastKey;

	RepositoryNodeCache(@NotNull Path directory) {
		nodes = new NodeCache(directory);
	}

	@NotNull
	public NodeCacheView getView() {
		return new NodeCacheView(nodes);
	}

	/**
	 * Refreshes the cache unless it was last refreshed for the same key (the state of the refs).
	 */
	public void schedule(@NotNull Object key, @NotNull RepositoryProvider provider, @NotNull CacheMode mode) {
		synchronized (this) {
			// The key is recorded before refreshing, so a refresh that fails is not retried for
			// the same key.
			if (Objects.equals(key, lastKey)) {
				return;
			}
			lastKey = key;
		}
		try {
			refresh(provider.getRepository());
		} catch (IOException e) {
			LOG.warn("Refreshing the node cache failed", e);
		}
	}

	/**
	 * Adds the commits reachable from the refs and reflog entries that are not cached yet and
	 * writes the cache file if anything was added.
	 */
	public synchronized void refresh(@NotNull GitRepo repository) throws IOException {
		// Loaded only on the first refresh; an unreadable file is cleared and rebuilt by the walk
		// below.
		if (!loaded) {
			try {
				nodes.load();
			} catch (IOException e) {
				LOG.warn("Node cache unreadable, rebuilding it", e);
				nodes.clearCache();
			}
			loaded = true;
		}
		// The roots are the reflog entries plus every ref target; refs with no object id, such as
		// an unborn branch, are skipped.
		Set<AnyObjectId> roots = new HashSet<>(reflogRoots.collectRoots(repository));
		for (Ref ref : GitRepo.listRefs(repository)) {
			if (ref.getObjectId() != null) {
				roots.add(ref.getObjectId());
			}
		}

		Map<Sha, CommitParents> added = new HashMap<>();
		List<CommitParents> batch = new ArrayList<>();
		// New commits get indices above every cached one. Example: with a maximum of 99, the first
		// new commit gets 100.
		int next = nodes.getMaxIndex() + 1;
		// The walk is closed however the loop ends, including on an IOException.
		try (RevWalk walk = repository.newRevWalk()) {
			Deque<RevCommit> stack = new ArrayDeque<>();
			for (AnyObjectId root : roots) {
				// Roots already cached or added in this run need no walk.
				if (find(root, added) != null) {
					continue;
				}
				try {
					// Tags are peeled to their target; a root that is not a commit, such as a tree
					// or a blob, is ignored.
					RevObject object = walk.peel(walk.parseAny(root));
					if (object instanceof RevCommit) {
						stack.push((RevCommit) object);
					}
				} catch (MissingObjectException e) {
					// A reflog may name a commit that has been pruned.
				}
				// Depth first, so a commit gets its index only after all its parents.
				while (!stack.isEmpty()) {
					RevCommit commit = stack.peek();
					// A commit can be pushed more than once through different children; by the
					// later pops it has already been added.
					if (find(commit, added) != null) {
						stack.pop();
						continue;
					}
					walk.parseHeaders(commit);
					boolean ready = true;
					for (RevCommit parent : commit.getParents()) {
						if (find(parent, added) == null) {
							try {
								walk.parseHeaders(parent);
								stack.push(parent);
								// The commit stays on the stack and is revisited after its
								// parents.
								ready = false;
							} catch (MissingObjectException e) {
								// A parent missing from the repository is kept without index.
								add(CommitParents.create(ShaUtil.fromAnyObjectId(parent), -1, true), added, batch);
							}
						}
					}
					if (ready) {
						stack.pop();
						// An index is taken only here, after every parent has one, so parents
						// always get lower indices than their children. Missing parents get -1.
						CommitParents node = CommitParents.create(ShaUtil.fromAnyObjectId(commit), next++, false);
						List<CommitParents> parents = new ArrayList<>();
						for (RevCommit parent : commit.getParents()) {
							// Never null here: ready means every parent was either found or added
							// as missing.
							parents.add(find(parent, added));
						}
						CommitParents.setParents(node, parents.toArray(new CommitParents[0]));
						add(node, added, batch);
					}
				}
			}
		}
		// verifyUnchanged runs only when addNodes reports a change.
		if (nodes.addNodes(batch)) {
			nodes.verifyUnchanged();
		}
	}

	@Nullable
	private CommitParents find(AnyObjectId id, Map<Sha, CommitParents> added) {
		Sha sha = ShaUtil.fromAnyObjectId(id);
		CommitParents node = added.get(sha);
		// Nodes added in this run are checked before the cache.
		return node != null ? node : nodes.findNode(sha);
	}

	private static void add(CommitParents node, Map<Sha, CommitParents> added, List<CommitParents> batch) {
		added.put(node.getTarget(), node);
		batch.add(node);
	}
}
