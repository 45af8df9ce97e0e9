/*
 * Builds a small merge history in which the branches under refs/heads/feature/ form one configured
 * ref group, loads the log graph with RefMapper, and checks row order, lane columns and labels.
 * Settings are pointed at the temporary folder while loading and the property is cleared again in
 * finally. The second test calls RefMapper.createRows directly with made-up refs and a
 * current-head supplier to check how HEAD and group names are labelled.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogGraphTest {
	@TempDir
	Path dir;

	/**
	 * a - b - m on main, c on feature/a merged into m, feature/b at b; refs/heads/feature/* is a
	 * ref group.
	 */
	@Test
	void logRowsOfAMergeHistoryGetLanesAndGroupedRefLabels() throws Exception {
		// Every commit made here is entered into refMap keyed by its id; the merge is added by
		// hand because it is not made through the helper.
		Map<GitObjectId, LogCommit> refMap = new HashMap<>();
		try (Git git = Git.init().setDirectory(dir.resolve("repo").toFile()).setInitialBranch("main").call()) {
			// All commits share time 1000, so the row order below comes from the parents-first
			// rule, not from dates.
			RevCommit a = commit(git, "a", 1000, refMap);
			commit(git, "b", 1000, refMap);
			// feature/b is created at b, the current commit, before switching away.
			git.branchCreate().setName("feature/b").call();
			git.checkout().setCreateBranch(true).setName("feature/a").setStartPoint(a).call();
			RevCommit c = commit(git, "c", 1000, refMap);
			git.checkout().setName("main").call();
			// Produces the merge commit m with parents b and c.
			git.merge().include(c).setFastForward(MergeCommand.FastForwardMode.NO_FF).setMessage("m").call();
			// The merge command's new head is read back as the newest commit on main.
			RevCommit m = git.log().setMaxCount(1).call().iterator().next();
			refMap.put(ShaUtil.fromObjectId(m), new LogCommit(ShaUtil.fromObjectId(m), m));
			StoredConfig config = git.getRepository().getConfig();
			// The named group "name" in this pattern is what labels group members later.
			config.setString("refmapping", null, "groups", "refs/heads/feature/(?<name>.*)");
			config.save();
		}

		// Keeps the node cache and settings written during loading inside the temporary folder.
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, dir.resolve("settings").toString());
		RepoPath path = new RepoPath(dir.resolve("repo"));
		RefMapperResult result;
		try (RepositoryHandle handle = new RepositoryHandle(path, new SharedRepositoryPool())) {
			GitRepository repository = handle.getRepository();
			RepositoryNodeCache cache = RepositoryNodeCache.open(repository.getRepository());
			result = RefMapper.load(cache, repository.getHead(), RepoContext.of(null, null, path, null), refMap, handle);
		} finally {
			System.clearProperty(Preferences.SETTINGS_DIR_PROPERTY);
		}
		RefMapper graph = result.getGraph();
		// Rows must be sorted before getSortedRows is read.
		graph.ensureSorted();
		List<GraphCommit> rows = graph.getSortedRows();

		// Oldest first, a, b and c of the same time parents first; b leaves a's lane for lane 1 and joins m's lane again.
		assertEquals("a0 c0 b1 m0", rows.stream()
				.map(r -> entry(r).getCommitInfo().getMessage().trim() + r.getColumn())
				.collect(Collectors.joining(" ")));
		// Labels per row in the same order: a has none, c carries feature/a, b feature/b, m main.
		assertEquals("[[], [feature/a], [feature/b], [main]]", rows.stream()
				.map(r -> entry(r).getRows().getLabels().toString()).collect(Collectors.toList()).toString());

		// At a both group members meet and are labelled by the pattern's name group.
		GitObjectId a = entry(rows.get(0)).getCommitId();
		// Both feature refs reach a, so its mapping result holds them as one group.
		RefMappingResult mapped = result.getLog().resultFor(a);
		// The labels are the values each ref's name group captures under the group pattern: a and
		// b.
		RefRows grouped = RefMapper.createRows(a, mapped.getGroups(), mapped.getSingles(), mapped.isTruncated(), result.getHead(),
				result.getMapping(), true);
		assertEquals("[a, b]", grouped.getLabels().toString());

		// A ref that only starts at the commit joins the changed one's label.
		NamedRef featureA = NamedRef.of("refs/heads/feature/a");
		NamedRef featureB = NamedRef.of("refs/heads/feature/b");
		// The first list holds feature/a and the second feature/b, which only starts at a;
		// together they give one label.
		RefRows starting = RefMapper.createRows(a, List.of(new RefGroupResult(List.of(featureA), List.of(featureB), 0)),
				List.of(), false, result.getHead(), result.getMapping(), true);
		assertEquals("[a-b]", starting.getLabels().toString());
		// The second row is the default formatter.
		assertEquals(List.of("a-b", RefMapper.DEFAULT_FORMATTER), List.of(starting.getRows().get(0).toString(), starting.getRows().get(1)));
	}

	@Test
	void headLabelsAndGroupNamesWithoutNameGroup() throws Exception {
		NamedRef x = NamedRef.of("refs/heads/x");
		// No repository holds this id; createRows only uses it as a key.
		GitObjectId id = ShaUtil.fromString("0123456789012345678901234567890123456789");
		// A detached HEAD is labelled only while it is current, and the current head comes first.
		assertEquals("[HEAD, x]", RefMapper.createRows(id, List.of(), List.of(x, NamedRef.HEAD), false, () -> NamedRef.HEAD,
				RefMapping.EMPTY, true).getLabels().toString());
		// With HEAD attached to x, HEAD gets no label of its own and only one row is built.
		RefRows attached = RefMapper.createRows(id, List.of(), List.of(NamedRef.HEAD, x), false, () -> x, RefMapping.EMPTY, true);
		assertEquals("[x]", attached.getLabels().toString());
		assertEquals(1, attached.getRows().size());
		// Without a name group the short name is the label.
		RefMapping noName = RefMapping.of(List.of(Pattern.compile("refs/heads/feature/.*")), List.of());
		// The pattern has no named group, so the label is the ref's short name.
		assertEquals("[feature/a]", RefMapper.createRows(id, List.of(new RefGroupResult(List.of(NamedRef.of("refs/heads/feature/a")), List.of(), 0)),
				List.of(), false, () -> x, noName, true).getLabels().toString());
	}

	private static RefEntry entry(GraphCommit row) {
		return (RefEntry) row.getItem();
	}

	/**
	 * Fixed author and committer identity with the given epoch second; empty commits are allowed
	 * so no files are needed.
	 */
	private static RevCommit commit(Git git, String message, long time, Map<GitObjectId, LogCommit> refMap) throws Exception {
		PersonIdent who = new PersonIdent("t", "t@example.org", Instant.ofEpochSecond(time), ZoneOffset.UTC);
		RevCommit commit = git.commit().setMessage(message).setAllowEmpty(true).setAuthor(who).setCommitter(who).call();
		refMap.put(ShaUtil.fromObjectId(commit), new LogCommit(ShaUtil.fromObjectId(commit), commit));
		return commit;
	}
}
