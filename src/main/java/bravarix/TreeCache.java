package bravarix;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;

/**
 * The commit graph of a repository (every commit reachable from a ref), as linked nodes numbered
 * in topological order, parents first. It is rebuilt when the refs change.
 */
public class TreeCache {
	private Object key;
	private Map<Sha, CommitParents> nodes = Collections.emptyMap();

	/**
	 * @param key identifies the state of the refs the graph was built for
	 */
	public synchronized void schedule(Object key, Supplier<GitRepo> repository, CacheMode mode) throws UserException {
		if (Objects.equals(key, this.key)) {
			return;
		}
		nodes = readGraph(repository.get());
		this.key = key;
	}

	synchronized Map<Sha, CommitParents> getNodes() {
		return nodes;
	}

	private static Map<Sha, CommitParents> readGraph(GitRepo repository) throws UserException {
		Map<Sha, CommitParents> nodes = new HashMap<>();
		try (RevWalk walk = repository.newRevWalk()) {
			for (Ref ref : GitRepo.listRefs(repository)) {
				ObjectId id = ref.getPeeledObjectId() != null ? ref.getPeeledObjectId() : ref.getObjectId();
				if (id != null && walk.parseAny(id) instanceof RevCommit) {
					walk.markStart(walk.parseCommit(id));
				}
			}
			walk.sort(RevSort.TOPO);
			walk.sort(RevSort.REVERSE, true);
			for (RevCommit commit : walk) {
				CommitParents node = CommitParents.create(ShaUtil.fromAnyObjectId(commit), nodes.size(), false);
				CommitParents[] parents = new CommitParents[commit.getParentCount()];
				for (int i = 0; i < parents.length; i++) {
					parents[i] = nodes.get(ShaUtil.fromAnyObjectId(commit.getParent(i)));
				}
				CommitParents.setParents(node, parents);
				nodes.put(node.getTarget(), node);
			}
		} catch (IOException e) {
			throw new UserException(e);
		}
		return nodes;
	}
}
