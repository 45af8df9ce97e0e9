/*
 * Fills the node cache from the refs and reflogs of a repository built in a temporary folder,
 * reloads it from disk and checks that every commit is found, with parents indexed below children.
 * It also checks how ReflogRoots reacts to a branch deletion and how addNodes treats nodes stored
 * without an index and nodes named twice in one batch. The settings folder property is set per
 * test and cleared after each.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand.ResetType;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NodeCacheTest {
	@TempDir
	Path tmp;

	@AfterEach
	void clear() {
		// Cleared so later tests do not write into a deleted temporary folder.
		System.clearProperty(Preferences.SETTINGS_DIR_PROPERTY);
	}

	@Test
	void filledFromRefsAndReflogsPersistedAndLoadedAgain() throws Exception {
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, tmp.resolve("settings").toString());
		try (Git git = Git.init().setDirectory(tmp.resolve("repo").toFile()).setInitialBranch("main").call()) {
			RevCommit a = git.commit().setMessage("a").call();
			RevCommit b = git.commit().setMessage("b").call();
			git.branchCreate().setName("side").setStartPoint(a).call();
			git.checkout().setName("side").call();
			RevCommit c = git.commit().setMessage("c").call();
			git.checkout().setName("main").call();
			// m merges side (c) into main (b), giving parents b and c in that order.
			ObjectId m = git.merge().include(c).setMessage("m").call().getNewHead();
			// reachable from a reflog only: the branch that held it is moved away
			RevCommit d = git.commit().setMessage("d").call();
			// After the hard reset main no longer holds d; only main's reflog still reaches it.
			git.reset().setRef(m.name()).setMode(ResetType.HARD).call();
			// a commit only a branch (and its reflog) holds; the branch is deleted again
			ObjectId lost = commitOnBranch(git, "lost", m);

			GitRepo repo = new GitRepo(git.getRepository());
			// Opening the cache fills it and writes it under settings/nodecache.
			RepositoryNodeCache.open(repo);
			Path dir;
			// Takes the first folder found there, the one just written.
			try (Stream<Path> dirs = Files.list(tmp.resolve("settings/nodecache"))) {
				dir = dirs.findFirst().orElseThrow();
			}
			// A fresh NodeCache loaded from disk shows what was persisted.
			NodeCache cache = new NodeCache(dir);
			cache.load();
			for (ObjectId id : List.of(a, b, c, m, d, lost)) {
				assertNotNull(cache.findNode(ShaUtil.fromAnyObjectId(id)), id.name());
			}
			CommitParents merge = cache.findNode(ShaUtil.fromAnyObjectId(m));
			CommitParents[] parents = CommitParents.getParents(merge);
			// Parents keep their commit order: first b, then c.
			assertEquals(List.of(b.name(), c.name()), List.of(parents[0].getTarget().name(), parents[1].getTarget().name()));
			// parents are indexed below their children
			assertTrue(parents[0].getIndex() < merge.getIndex() && parents[1].getIndex() < merge.getIndex());
			// a is indexed below b, which is indexed below m.
			assertTrue(cache.findNode(ShaUtil.fromAnyObjectId(a)).getIndex() < parents[0].getIndex());

			// deleting the branch deletes its reflog: its commit is no longer a root
			ReflogRoots roots = new ReflogRoots();
			// lost is a root while its branch and reflog exist.
			assertTrue(roots.collectRoots(repo).contains(ShaUtil.fromAnyObjectId(lost)));
			RefUpdate delete = git.getRepository().updateRef("refs/heads/lost");
			delete.setForceUpdate(true);
			delete.delete();
			assertFalse(roots.collectRoots(repo).contains(ShaUtil.fromAnyObjectId(lost)));
			// d stays a root through main's reflog.
			assertTrue(roots.collectRoots(repo).contains(ShaUtil.fromAnyObjectId(d)));

			// re-adding a stored node without index is accepted and adds nothing
			Sha missing = ShaUtil.fromAnyObjectId(ObjectId.fromString("0123456789012345678901234567890123456789"));
			// Index -1 marks a node stored without index; the first add returns true, the same
			// node again returns false.
			assertTrue(cache.addNodes(List.of(CommitParents.create(missing, -1, true))));
			assertFalse(cache.addNodes(List.of(CommitParents.create(missing, -1, true))));
			// a batch naming a node twice keeps the first one, which a later child links to
			Sha unknown = ShaUtil.fromAnyObjectId(ObjectId.fromString("1123456789012345678901234567890123456789"));
			CommitParents first = CommitParents.create(unknown, -1, true);
			// The child gets the next free index and links to first.
			CommitParents child = CommitParents.create(ShaUtil.fromAnyObjectId(ObjectId.fromString("2123456789012345678901234567890123456789")), cache.getMaxIndex() + 1, false);
			CommitParents.setParents(child, new CommitParents[] {first});
			// unknown appears twice in the batch; the first instance is kept and the duplicate
			// dropped.
			assertTrue(cache.addNodes(List.of(first, CommitParents.create(unknown, -1, true), child)));
			assertSame(first, cache.findNode(unknown));
		}
	}

	/**
	 * Writes a commit object directly with its parent's tree, then moves the branch to it with a
	 * reflog message, so the branch and its reflog are its only holders.
	 */
	private static ObjectId commitOnBranch(Git git, String branch, ObjectId parent) throws Exception {
		try (ObjectInserter inserter = git.getRepository().newObjectInserter()) {
			CommitBuilder builder = new CommitBuilder();
			builder.setTreeId(git.getRepository().parseCommit(parent).getTree());
			builder.setParentId(parent);
			builder.setAuthor(new PersonIdent("t", "t@example.com"));
			builder.setCommitter(new PersonIdent("t", "t@example.com"));
			builder.setMessage("lost");
			ObjectId id = inserter.insert(builder);
			inserter.flush();
			RefUpdate update = git.getRepository().updateRef("refs/heads/" + branch);
			update.setNewObjectId(id);
			update.setRefLogMessage("branch", false);
			update.update();
			return id;
		}
	}
}
