/*
 * Commits two versions of f, blames the second through a ViewModel and BlameController.update,
 * then moves the model to the first version. It then checks that the selected line is tracked and
 * that the blame is reused from the cache.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlameModelTest {
  @TempDir
  Path dir;

  /** The producer hands the blame to the view model: per-line origins, and the selected line tracked to an older version from the cached blame. */
  @Test
  void modelShowsBlameAndTracksTheLine() throws Exception {
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      final RepoContext context = RepoContext.of(null, null, new RepoPath(dir), null);
      final List<BlamePosition> positions = new ArrayList<>();
      // Version one is one/two/three; version two adds zero above and changes three to THREE.
      for (String content : List.of("one\ntwo\nthree\n", "zero\none\ntwo\nTHREE\n")) {
        Files.writeString(dir.resolve("f"), content);
        git.add().addFilepattern("f").call();
        final RevCommit commit = git.commit().setMessage(content).call();
        positions.add(new BlamePosition(context, new RepoRef(ShaUtil.fromObjectId(commit), TreePath.of("f"))));
      }
      final ViewModel model = new ViewModel(new BlameCache(), new TopicRouter(),
          () -> new DateFormatProvider.Formats("yyyy-MM-dd"), new SettingsBuilder());
      final GitRepo repo = new GitRepo(git.getRepository());
      final RepoRef a = positions.get(0).getRef(), b = positions.get(1).getRef();

      model.setBlamePosition(positions.get(1), 2, true, true);
      BlameController.update(model, repo);
      final List<RepoRef> origins = new ArrayList<>();
      for (BlameLineInfo info : model.getBlameLineInfos()) {
        origins.add(info.getBlameLine().getRef());
      }
      // zero and THREE come from the second commit, one and two from the first.
      assertEquals(List.of(b, a, a, b), origins);

      final BlameState blame = model.getBlameData();
      model.setBlamePosition(positions.get(0), null, true, false);
      BlameController.update(model, repo);
      assertEquals(1, model.getBlameLine().getLine());
      assertSame(blame, model.getBlameData()); // the older version's blame is taken from the model's cache
    }
  }
}
