/*
 * Scans a Git repository for file paths that match a pattern, case-insensitively, and reports each
 * hit with the refs whose tip commit contains it. The HeadFilter mode chooses the scan. onlyHead
 * reports matches in the HEAD tree and stops there. notInHead first collects every HEAD path so
 * the history scan skips them. Other modes scan history directly. The history walk starts from all
 * branches, remote refs and tags. It reads each commit's full tree unless that commit was already
 * diffed as a parent, and it also records files that a commit deleted relative to its parents.
 * recordFile groups hits by blob id and path and sends the growing batch to the PathAcceptor,
 * which can stop the scan at any call.
 */
package bravarix;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;

public class HistoryScanner {
	
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.open");
	
	private final GitRepository repository;
	private final HeadFilter mode;
	
	public HistoryScanner(
			final GitRepository repository,
			final HeadFilter mode) {
		this.repository = repository;
		this.mode = mode;
	}
	
	public void scan(final String pattern, final PathAcceptor acceptor) throws UserException {
		try {
			// Both the pattern and each path are lowercased before matching, while headPaths keeps
			// the original case.
			final PathFilter filter = new PathFilter(pattern.toLowerCase(), false);
			final Index refIdx = Index.create();
			final Index fileIdx = Index.create();
			// batch maps each blob and path to its latest built entry, and info holds the first
			// revision seen for it; both live for one scan only.
			final Map<RepoRef, CommitInfo> batch = new HashMap<RepoRef, CommitInfo>();
			final Map<RepoRef, Revision> info = new HashMap<RepoRef, Revision>();
			final GitRepo repo = repository.getRepository();
			final RevWalk walk = repo.newRevWalk();
			final Set<String> headPaths = new HashSet<String>();
			// For both HEAD modes the HEAD tree is read first; in notInHead mode every HEAD path
			// goes to headPaths and is skipped in history.
			if ((mode == HeadFilter.onlyHead) || (mode == HeadFilter.notInHead)) {
				// If HEAD does not resolve, the HEAD tree is skipped, and in onlyHead mode nothing
				// is reported.
				final ObjectId head = repo.resolve("HEAD");
				if (head != null) {
					final RevCommit commit = walk.parseCommit(head);
					final GitObjectId rev = ShaUtil.fromObjectId(commit);
					final TreeWalk treeWalk = repo.newTreeWalk();
					treeWalk.addTree(commit.getTree());
					treeWalk.setRecursive(true);
					while (treeWalk.next()) {
						final String path = withLeadingSlash(treeWalk.getPathString());
						// In onlyHead mode, non-matching paths are also put in headPaths, though
						// the method returns before they are used.
						if (!filter.matches(path.toLowerCase()) || (mode != HeadFilter.onlyHead)) {
							headPaths.add(path);
						}
						else {
							// A false return from the acceptor ends the whole scan.
							if (!recordFile(path, treeWalk.getObjectId(0), rev, refIdx, fileIdx, batch, info, acceptor)) return;
						}
					}
				}
				if (mode == HeadFilter.onlyHead) return;
			}
			// Only branches, remote refs and tags seed the walk. refIdx maps each seeded commit id
			// to its ref name so entries can list their refs.
			for (final String ref: GitRepo.listRefNames(repo)) {
				if (ref.startsWith("refs/heads/") || ref.startsWith("refs/remotes/") || ref.startsWith("refs/tags/")) {
					try {
						final RevCommit commit = walk.parseCommit(repo.resolve(ref));
						walk.markStart(commit);
						refIdx.add(ShaUtil.fromObjectId(commit), NamedRef.of(ref));
					}
					catch (final IOException e) {
						// A ref that fails to parse is logged and skipped, and the walk continues
						// with the others.
						LOG.e(e.getMessage(), e);
					}
				}
			}
			// Holds parents already diffed. Such a commit, reached later in the walk, skips its
			// full tree scan.
			final Set<GitObjectId> diffedParents = new HashSet<GitObjectId>();
			for (RevCommit commit = walk.next(); commit != null; commit = walk.next()) {
				final RevCommit[] parents = commit.getParents();
				final GitObjectId rev = ShaUtil.fromObjectId(commit);
				if (!acceptor.acceptNode(CommitInfos.fromCommit(commit))) return;
				// The acceptor sees every commit, including ones whose tree scan is skipped.
				if (!diffedParents.contains(rev)) {
					final TreeWalk treeWalk = repo.newTreeWalk();
					treeWalk.addTree(commit.getTree());
					treeWalk.setRecursive(true);
					while (treeWalk.next()) {
						final String path = withLeadingSlash(treeWalk.getPathString());
						if (filter.matches(path.toLowerCase()) && !headPaths.contains(path)) {
							if (!recordFile(path, treeWalk.getObjectId(0), rev, refIdx, fileIdx, batch, info, acceptor)) return;
						}
					}
				}
				for (final RevCommit prev: parents) {
					final RevCommit base = walk.parseCommit(prev);
					final GitObjectId parentRev = ShaUtil.fromObjectId(base);
					final TreeWalk treeWalk = repo.newTreeWalk();
					treeWalk.addTree(commit.getTree());
					treeWalk.addTree(base.getTree());
					treeWalk.setRecursive(true);
					treeWalk.setFilter(TreeFilter.ANY_DIFF);
					while (treeWalk.next()) {
						final ObjectId current = treeWalk.getObjectId(0);
						final ObjectId parent = treeWalk.getObjectId(1);
						// only files that exist in the parent but are gone in this commit
						if (!ObjectId.zeroId().equals(current) || ObjectId.zeroId().equals(parent)) continue;
						final String path = withLeadingSlash(treeWalk.getPathString());
						if (!filter.matches(path.toLowerCase())) continue;
						if (headPaths.contains(path)) continue;
						// The deleted file is recorded with the parent's blob id and revision,
						// since it does not exist in this commit.
						if (!recordFile(path, parent, parentRev, refIdx, fileIdx, batch, info, acceptor)) return;
					}
					diffedParents.add(parentRev);
				}
			}
		}
		catch (final IOException e) {
			// IO failures from the walk or tree reads end the scan as a UserException.
			throw new UserException(e);
		}
	}
	
	private boolean recordFile(
			final String path,
			final ObjectId fileObjectId,
			final GitObjectId rev,
			final Index refIdx,
			final Index fileIdx,
			final Map<RepoRef, CommitInfo> batch,
			final Map<RepoRef, Revision> info,
			final PathAcceptor acceptor) {
		// Files are keyed by blob id and path together, so the same content at two paths gives two
		// entries.
		final RepoRef locator = new RepoRef(ShaUtil.fromObjectId(fileObjectId), TreePath.of(path));
		if (!info.containsKey(locator)) {
			info.put(locator, repository.getCommit(rev));
		}
		// The entry is rebuilt only when fileIdx.addNew reports a new revision for this file. Each
		// rebuild replaces the old batch value, and the acceptor receives the whole batch as a
		// fresh set.
		if (fileIdx.addNew(locator, rev)) {
			batch.put(locator, buildEntry(locator, fileIdx.valuesOf(locator), refIdx, info.get(locator)));
			if (!acceptor.acceptPaths(new HashSet<CommitInfo>(batch.values()))) return false;
		}
		return true;
	}
	
	private static String withLeadingSlash(final String path) {
		// Example: "src/a.java" becomes "/src/a.java"; a path already starting with "/" is
		// unchanged.
		return (path.startsWith("/")) ? path : "/" + path;
	}
	
	/**
	 * Gathers the refs of every revision indexed for the file and sorts them by prefix, then short
	 * name, then path.
	 */
	private static CommitInfo buildEntry(final RepoRef locator, final Set<GitObjectId> keys, final Index refIdx, @NotNull final Revision info) {
		final Set<NamedRef> refs = new HashSet<>();
		for (final GitObjectId key: keys) {
			refs.addAll(refIdx.valuesOf(key));
		}
		return new CommitInfo(locator.getPath(), CollectionUtil.sorted(refs, (Comparator<NamedRef>) (a, b)-> {
			final int byPrefix = Compare.compare(a.getPrefix(), b.getPrefix());
			if (byPrefix != 0) return byPrefix;
			final int byShortName = Compare.compare(a.getShortName(), b.getShortName());
			if (byShortName != 0) return byShortName;
			return Compare.compare(a.getPath(), b.getPath());
		}), info);
	}
}
