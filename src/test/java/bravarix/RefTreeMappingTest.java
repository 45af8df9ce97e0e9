package bravarix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefTreeMappingTest {
	@TempDir
	Path tmp;

	@AfterEach
	void clear() {
		System.clearProperty(Preferences.SETTINGS_DIR_PROPERTY);
	}

	/** Prepares the mapping and passes the span's commits the way the walk does, in the order refs are carried. */
	private static Map<Sha, RefMappingResult> map(List<ObjectId> span, Map<Sha, List<NamedRef>> refIndex, NodeCacheView view, int dpDir,
			RefMapping mapping, RefMappingOptions options) {
		RefTreeMapping tree = RefTreeMapping.compute(span, refIndex, view, dpDir, mapping, options);
		List<CommitParents> nodes = new ArrayList<>(span.stream().map(view::find).toList());
		// Parents are indexed below their children. With dpDir 1, the highest index comes first,
		// so children come first; with -1, parents come first.
		nodes.sort(Comparator.comparingInt(node -> -dpDir * node.getIndex()));
		nodes.forEach(node -> tree.onChange(node, node.getTarget()));
		return tree.getMappedRefs();
	}

	@Test
	void refsCarriedToAncestorsInGroupsAndSingles() throws Exception {
		// The node cache is created under this settings directory.
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, tmp.resolve("settings").toString());
		try (Git git = Git.init().setDirectory(tmp.resolve("repo").toFile()).setInitialBranch("main").call()) {
			// a - b - m (main), a - c, m merges c; feature/z at a, feature/y at b, feature/x at c
			RevCommit a = git.commit().setMessage("a").call();
			RevCommit b = git.commit().setMessage("b").call();
			git.branchCreate().setName("feature/y").call();
			git.branchCreate().setName("feature/z").setStartPoint(a).call();
			git.checkout().setCreateBranch(true).setName("feature/x").setStartPoint(a).call();
			RevCommit c = git.commit().setMessage("c").call();
			git.checkout().setName("main").call();
			ObjectId m = git.merge().include(c).setMessage("m").call().getNewHead();

			GitRepo repo = new GitRepo(git.getRepository());
			NodeCacheView view = RepositoryNodeCache.open(repo).getView();
			Map<Sha, List<NamedRef>> refIndex = new HashMap<>();
			for (Ref ref : GitRepo.listRefs(repo)) {
				// Ref names are grouped by the commit they point at, so one commit can carry
				// several refs.
				refIndex.computeIfAbsent(ShaUtil.fromAnyObjectId(ref.getObjectId()), k -> new ArrayList<>()).add(NamedRef.of(ref.getName()));
			}
			RefMapping mapping = RefMapping.of(List.of(Pattern.compile("refs/heads/feature/.*")), List.of(Pattern.compile("refs/heads/main")));
			List<ObjectId> span = List.of(a, b, c, m);

			// the log graph's walk (CommitGraphVisitor) passes the commits children first
			Map<Sha, RefMappingResult> plain = map(span, refIndex, view, 1, mapping, new RefMappingOptions(false, false));
			// Carried to ancestors, all three feature branches reach a, while main stays a single.
			assertEquals("[0:[refs/heads/feature/x, refs/heads/feature/y, refs/heads/feature/z]] [refs/heads/main]", plain.get(ShaUtil.fromAnyObjectId(a)).toString());
			assertEquals("[0:[refs/heads/feature/y]] [refs/heads/main]", plain.get(ShaUtil.fromAnyObjectId(b)).toString());
			assertEquals("[0:[refs/heads/feature/x]] [refs/heads/main]", plain.get(ShaUtil.fromAnyObjectId(c)).toString());
			// No feature ref points at m or at any of its descendants.
			assertEquals("[] [refs/heads/main]", plain.get(ShaUtil.fromAnyObjectId(m)).toString());

			// over the group limit the alphabetically first refs are kept
			RefMappingResult limited = map(span, refIndex, view, 1, mapping, new RefMappingOptions(false, false, 1, 100)).get(ShaUtil.fromAnyObjectId(a));
			assertEquals("[0:[refs/heads/feature/x]] [refs/heads/main] (truncated)", limited.toString());

			// merged: the commits where branches meet are unified, and there the nearest ref of a group wins
			RefMappingResult merged = map(span, refIndex, view, 1, mapping, new RefMappingOptions(true, false)).get(ShaUtil.fromAnyObjectId(a));
			// feature/z points at a itself, so it is the nearest ref and wins.
			assertEquals("[0:[refs/heads/feature/z]] [refs/heads/main]", merged.toString());

			// carried the other way, from parents to children
			Map<Sha, RefMappingResult> down = map(span, refIndex, view, -1, mapping, new RefMappingOptions(false, false));
			// Carried from parents to children, all three feature refs reach the merge m.
			assertEquals("[0:[refs/heads/feature/x, refs/heads/feature/y, refs/heads/feature/z]] [refs/heads/main]", down.get(ShaUtil.fromAnyObjectId(m)).toString());
		}
	}
}
