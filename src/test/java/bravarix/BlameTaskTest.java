/*
 * Runs a BlameTask over a two-commit repository and checks three effects: the result goes to the
 * view, the blame state lands in the BlameCache, and every row of the cached graph gets commit
 * details. The blame is computed first with BlameProducer. It is then handed to computeResult
 * together with a ref map that knows only the head commit. For the run, the settings directory
 * property points below the temporary dir; it is cleared in finally, even when an assertion fails.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlameTaskTest {
  @TempDir
  Path dir;

  /** The ref-graph task caches graph and result, shows the result, and gives the graph's rows their commit details. */
  @Test
  void resultIsCachedShownAndRowsGetCommitDetails() throws Exception {
    final Map<GitObjectId, LogCommit> refMap = new HashMap<>();
    RevCommit last = null;
    try (Git git = Git.init().setDirectory(dir.resolve("repo").toFile()).call()) {
      for (String content : List.of("a\n", "a\nb\n")) {
        Files.writeString(dir.resolve("repo/f"), content);
        git.add().addFilepattern("f").call();
        last = git.commit().setMessage(content).call();
      }
      // only the head is known; the first commit's row gets its details from the task
      refMap.put(ShaUtil.fromObjectId(last), new LogCommit(ShaUtil.fromObjectId(last), last));
    }
    System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, dir.resolve("settings").toString());
    final RepoPath path = new RepoPath(dir.resolve("repo"));
    final RepoContext context = RepoContext.of(null, null, path, null);
    final BlameCache cache = new BlameCache();
    final List<BlameResult> shown = new ArrayList<>();
    // A view that records each shown result and ignores everything else.
    final BlameView view = new BlameView() {
      public void clear() {
      }

      public void log(String s) {
      }

      public void show(BlameState state, BlameResult result, int triesLeft, int requestedSize, int selectedIndex,
                       boolean resetSelection) {
        shown.add(result);
      }

      public void flush() {
      }

      public void setFilter(Object filter) {
      }
    };
    final BlameTask task = new BlameTask(new BlameController(cache, context, view), TaskMonitor.NONE);
    // try-with-resources closes the handle before the finally block clears the property.
    try (RepositoryHandle handle = new RepositoryHandle(path, new SharedRepositoryPool())) {
      final GitRepository repository = handle.getRepository();
      final BlameState state = BlameProducer.compute(repository.getRepository(),
          new BlamePosition(context, new RepoRef(ShaUtil.fromObjectId(last), TreePath.of("f"))), false, true,
          StandardCharsets.UTF_8, true);
      task.initialize(repository);
      final BlameResult result = task.computeResult(RepositoryNodeCache.open(repository.getRepository()), repository.getHead(), refMap,
          state, 3, 10, handle);

      assertEquals(List.of(result), shown);
      // The lookup uses the same flags and charset as the compute call, plus RefMapping.EMPTY.
      assertSame(state, cache.findBlame(context, false, true, StandardCharsets.UTF_8, RefMapping.EMPTY));
      final List<?> rows = cache.getGraph(path).getRows();
      // One row per commit, the head and its parent, even though refMap held only the head.
      assertEquals(2, rows.size());
      for (Object row : rows) {
        assertNotNull(((RefEntry) row).getCommitInfo());
      }
    } finally {
      System.clearProperty(Preferences.SETTINGS_DIR_PROPERTY);
    }
  }
}
