/*
 * Builds a small repository in a temporary folder before each test and checks the git layer
 * against it: resolving names, reading commit details and file contents, tree diffs with rename
 * detection, and file history that follows a.txt to moved/a2.txt. The four commits c1 to c4 are
 * kept in fields so tests can compare them with what the layer returns. The GitRepository is
 * opened from a SharedRepositoryPool after the last commit and released in teardown before the
 * JGit Git object is closed, so each test gets its own handle. Tests that add commits or refs do
 * so through the same Git object.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The git layer on a repository built here: a.txt renamed to moved/a2.txt and then changed.
 */
class GitLayerTest {
	@TempDir
	Path dir;
	Git git;
	GitRepository repository;
	RevCommit c1, c2, c3, c4;

	@BeforeEach
	void build() throws Exception {
		// Naming the initial branch main makes refs/heads/main exist, which the exact-name
		// resolution test relies on.
		git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call();
		c1 = commit("first", "a.txt", "alpha\nbeta\ngamma\ndelta\n", "dir/b.txt", "b\n");
		// The annotated tag v1 points at c1; the resolve test later adds a branch of the same name
		// so that "v1" names two refs.
		git.tag().setName("v1").setMessage("release").call();
		// Removing a.txt from the index before c2 adds moved/a2.txt with the same content lets the
		// diff pair them as a rename with score 100 instead of a delete and an add.
		git.rm().addFilepattern("a.txt").call();
		// The message body carries a git-svn-id line, which the commit reader is expected to drop
		// so only the subject remains.
		c2 = commit("rename and change b\n\ngit-svn-id: svn://x/trunk@7 abc", "moved/a2.txt", "alpha\nbeta\ngamma\ndelta\n", "dir/b.txt", "b2\n");
		// c3 appends a line to a2 without moving it, so it is the last commit to change that file.
		c3 = commit("change a2", "moved/a2.txt", "alpha\nbeta\ngamma\ndelta\nepsilon\n");
		// c4 touches only c.txt, so history walks list it as not changing a2 or b.txt.
		c4 = commit("other", "c.txt", "c\n");
		repository = new SharedRepositoryPool().open(dir);
	}

	@AfterEach
	void close() {
		repository.release();
		git.close();
	}

	/**
	 * Arguments alternate path and content; an odd count fails with an index error at i + 1.
	 * Parent folders are created first so nested paths such as dir/b.txt can be written.
	 */
	private RevCommit commit(String message, String... pathsAndContents) throws Exception {
		for (int i = 0; i < pathsAndContents.length; i += 2) {
			Path file = dir.resolve(pathsAndContents[i]);
			Files.createDirectories(file.getParent());
			Files.writeString(file, pathsAndContents[i + 1]);
			git.add().addFilepattern(pathsAndContents[i]).call();
		}
		return git.commit().setMessage(message).setAuthor("Ann", "ann@example.org").call();
	}

	/**
	 * A forced update creates or moves the ref whatever it pointed at before.
	 */
	private void ref(String name, ObjectId id) throws Exception {
		RefUpdate update = git.getRepository().updateRef(name);
		update.setNewObjectId(id);
		update.forceUpdate();
	}

	@Test
	void resolvesShaAbbreviationAndRefNamesExactBeforeSuffix() throws Exception {
		// Remote-tracking refs let the short names "feature" and "main" also match by suffix.
		ref("refs/remotes/origin/main", c1);
		ref("refs/remotes/origin/feature", c2);
		assertEquals(c3, repository.resolve(c3.name()));
		// An eight-character prefix of c2's id resolves as an abbreviation.
		assertEquals(c2, repository.resolve(c2.name().substring(0, 8)));
		// "main" matches refs/heads/main exactly and returns c4, although refs/remotes/origin/main
		// also ends in main and points at c1, so an exact name wins before any suffix match.
		assertEquals(c4, repository.resolve("main"));
		assertEquals(c2, repository.resolve("feature"));
		assertEquals(c4, repository.requireHead());

		// A second remote ref ending in feature makes the suffix match ambiguous, and a branch
		// named v1 sits beside the tag v1.
		ref("refs/remotes/upstream/feature", c3);
		ref("refs/heads/v1", c1);
		UserException ambiguous = assertThrows(UserException.class, () -> repository.resolve("feature"));
		assertTrue(ambiguous.getMessage().startsWith("Ambiguous ref"), ambiguous.getMessage());
		assertThrows(UserException.class, () -> repository.resolve("v1"));
		UserException unknown = assertThrows(UserException.class, () -> repository.resolve("nowhere"));
		assertEquals("Unknown ref or SHA 'nowhere'", unknown.getMessage());
	}

	@Test
	void readsCommitDetailsWithTheSvnLineSplitOff() {
		// Reads c2, whose parent is c1 and whose message had the svn line.
		Revision revision = repository.getCommit(ShaUtil.fromObjectId(c2));
		assertEquals("rename and change b", revision.getMessage());
		assertEquals("Ann", revision.getAuthorName());
		assertEquals(List.of(ShaUtil.fromObjectId(c1)), revision.getParents());
		assertEquals(c2.getTree(), revision.getTreeId());
	}

	@Test
	void readsFileContentAndKindAtACommit() throws Exception {
		GitRepo repo = repository.getRepository();
		// readEntryBytes returns a blob's bytes, null for a path naming a tree, and null for a
		// path absent at that commit.
		assertEquals("b2\n", new String(GitRepo.readEntryBytes(TreePath.of("dir/b.txt"), c3, repo), StandardCharsets.UTF_8));
		assertNull(GitRepo.readEntryBytes(TreePath.of("dir"), c3, repo));
		assertNull(GitRepo.readEntryBytes(TreePath.of("a.txt"), c3, repo));
		// loadFileContent throws a UserException where readEntryBytes returns null.
		assertThrows(UserException.class, () -> FileKindLookup.loadFileContent(TreePath.of("a.txt"), c3, repo));

		FileKindLookup lookup = new FileKindLookup(repo);
		TreeRef at = TreeRef.ofCommit(ShaUtil.fromObjectId(c3));
		assertEquals(FileModeType.FILE, lookup.getFileKind(TreePath.of("moved/a2.txt"), at));
		assertEquals(FileModeType.DIRECTORY, lookup.getFileKind(TreePath.of("moved"), at));
		// The empty path is the root tree and counts as a directory.
		assertEquals(FileModeType.DIRECTORY, lookup.getFileKind(TreePath.of(""), at));
		assertNull(lookup.getFileKind(TreePath.of("a.txt"), at));
		// a commit the repository lacks has no files
		assertNull(lookup.getFileKind(TreePath.of("moved"), TreeRef.ofCommit(ShaUtil.fromObjectId(ObjectId.fromString("0123456789012345678901234567890123456789")))));
	}

	@Test
	void treeDiffReportsTheRenameInsteadOfItsDeletion() {
		List<String> changes = new ArrayList<>();
		List<TreeChange> renames = new ArrayList<>();
		// Walks the tree change from parent c1 to c2; the listener records status letter and path,
		// keeping changes that carry rename information.
		boolean walked = new DiffTreeWalker(repository, true, false).walk(List.of(ShaUtil.fromObjectId(c1)), ShaUtil.fromObjectId(c2), new TreeChangeListener() {
			@Override
			public void onChange(TreeChange change) {
				changes.add(change.getStatusType() + " " + change.getPath());
				if (change.getRename() != null) {
					renames.add(change);
				}
			}

			@Override
			public void checkCancelled() {
			}
		});
		assertTrue(walked);
		// Sorted because the test does not rely on the order in which the walker reports changes.
		changes.sort(null);
		// Only the rename appears for a2; the deletion of a.txt is not reported on its own.
		assertEquals(List.of("M dir/b.txt", "R moved/a2.txt"), changes);
		RenameInfo rename = renames.get(0).getRename();
		assertEquals(TreePath.of("a.txt"), rename.getOldPath());
		assertEquals(100, rename.getScore());
	}

	@Test
	void fileHistoryFollowsTheRename() {
		List<String> history = new ArrayList<>();
		// Follows moved/a2.txt back from c4 along first parents; the callback returns true to keep
		// walking and marks each commit that changed the file with an asterisk.
		new CommitHistoryWalker(ParentMode.PRIMARY_PARENT_ONLY, CommitNode::new, true, false).walkHistory(repository,
				List.of(new RepoRef(ShaUtil.fromObjectId(c4), TreePath.of("moved/a2.txt"))), (commit, paths, parents, changed) -> {
					history.add(commit.getShortMessage() + ":" + String.join("/", paths[0]) + (changed ? "*" : ""));
					return true;
				}, TaskMonitor.NONE);
		// At c1 the followed path has become a.txt, showing the walk crossed the rename in c2.
		assertEquals(List.of("other:moved/a2.txt", "change a2:moved/a2.txt*", "rename and change b:moved/a2.txt*", "first:a.txt*"), history);

		ChangeCommitFinder finder = new ChangeCommitFinder(repository);
		// Returns the newest commit at or below c4 that changed the path: c3 for a2 and c2 for
		// b.txt.
		assertEquals(c3, finder.findChangeCommit(new RepoRef(ShaUtil.fromObjectId(c4), TreePath.of("moved/a2.txt")), ParentMode.PRIMARY_PARENT_ONLY, TaskMonitor.NONE));
		assertEquals(c2, finder.findChangeCommit(new RepoRef(ShaUtil.fromObjectId(c4), TreePath.of("dir/b.txt")), ParentMode.PRIMARY_PARENT_ONLY, TaskMonitor.NONE));
		// A cancel check that always answers true ends the search with
		// UncheckedCancelledException.
		assertThrows(UncheckedCancelledException.class, () -> finder.findChangeCommit(new RepoRef(ShaUtil.fromObjectId(c4), TreePath.of("dir/b.txt")), ParentMode.PRIMARY_PARENT_ONLY, () -> true));
	}

	@Test
	void cachedFileHistoryFollowsTheRename() throws Exception {
		List<String> history = new ArrayList<>();
		// Opening from the subfolder moved still finds the repository at dir.
		GitRepository opened = Main.openRepository(new SharedRepositoryPool(), dir.resolve("moved"));
		try {
			// Walks the same history through the persisted node cache view and must give the same
			// result as the uncached walker above.
			new TopoOrderHistoryWalker(ParentMode.PRIMARY_PARENT_ONLY, CommitNode::new, true, false, 1).walkHistory(opened.getRepository(),
					RepositoryNodeCache.open(opened.getRepository()).getView(), List.of(new RepoRef(ShaUtil.fromObjectId(c4), TreePath.of("moved/a2.txt"))),
					(node, changes, parents, changed) -> {
						history.add(node.getShortMessage() + ":" + changes[0].path + (changed ? "*" : ""));
						return true;
					}, CancelChecker.NOOP);
		}
		finally {
			// Released in finally so a failing walk still returns the handle to the pool.
			opened.release();
		}
		assertEquals(List.of("other:moved/a2.txt", "change a2:moved/a2.txt*", "rename and change b:moved/a2.txt*", "first:a.txt*"), history);
	}

	@Test
	void allParentsModeCountsAConflictResolvingMergeAsChanged() throws Exception {
		// Branch side starts at c3; both branches then rewrite a2 differently, so the merge
		// conflicts.
		git.branchCreate().setName("side").setStartPoint(c3).call();
		commit("main side", "moved/a2.txt", "main\n");
		git.checkout().setName("side").call();
		RevCommit side = commit("side side", "moved/a2.txt", "side\n");
		git.checkout().setName("main").call();
		// The conflicting merge leaves the repository merging without a commit; the next commit
		// writes the merge commit with both parents.
		git.merge().include(side).call();
		// The resolved text differs from both parents' versions of a2.
		RevCommit merge = commit("resolved", "moved/a2.txt", "resolved\n");
		assertEquals(2, merge.getParentCount());

		boolean[] changed = new boolean[1];
		// In ALL_PARENTS mode the merge counts as a change because its content matches neither
		// parent; returning false stops after this first commit.
		new CommitHistoryWalker(ParentMode.ALL_PARENTS, CommitNode::new, false, false).walkHistory(repository,
				List.of(new RepoRef(ShaUtil.fromObjectId(merge), TreePath.of("moved/a2.txt"))), (commit, paths, parents, isChanged) -> {
					changed[0] = isChanged;
					return false;
				}, TaskMonitor.NONE);
		assertTrue(changed[0]);
	}
}
