/*
 * Builds small histories with JGit and checks BlameProducer's per-line origins and
 * BlamePathFinder's line tracking. commit writes one file, stages it and commits it; ref pairs a
 * commit with a path as a RepoRef. One test runs across a rename and an unrelated later commit.
 * The other runs across an insertion followed by a change next to it.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlameTest {
  @TempDir
  Path dir;

  private RevCommit commit(Git git, String path, String content, String message) throws Exception {
    Files.writeString(dir.resolve(path), content);
    git.add().addFilepattern(path).call();
    return git.commit().setMessage(message).call();
  }

  private static RepoRef ref(RevCommit commit, String path) {
    return new RepoRef(ShaUtil.fromObjectId(commit), TreePath.of(path));
  }

  /** Lines from three commits, with a rename between them: each line names the commit and path that last changed it. */
  @Test
  void blameFollowsRename() throws Exception {
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      final String body = "one\ntwo\nthree\nfour\nfive\nsix\nseven\neight\n";
      final RevCommit a = commit(git, "a.txt", body, "add");
      final RevCommit b = commit(git, "a.txt", body.replace("two", "TWO"), "change two");
      // The move plus git rm of a.txt, then the commit of b.txt with unchanged content, makes a
      // rename commit that changes no line.
      Files.move(dir.resolve("a.txt"), dir.resolve("b.txt"));
      git.rm().addFilepattern("a.txt").call();
      commit(git, "b.txt", body.replace("two", "TWO"), "rename");
      final RevCommit d = commit(git, "b.txt", body.replace("two", "TWO").replace("five", "FIVE"), "change five");
      commit(git, "other.txt", "x\n", "unrelated");
      // HEAD is the unrelated commit, which leaves b.txt as d made it.
      final RevCommit head = git.getRepository().parseCommit(git.getRepository().resolve("HEAD"));

      final BlamePosition position = new BlamePosition(RepoContext.of(null, null, new RepoPath(dir), null), ref(head, "b.txt"));
      final BlameState state = BlameProducer.compute(new GitRepo(git.getRepository()), position, false, true,
          StandardCharsets.UTF_8, true);

      final BlameRevision blamed = state.getRevision(ref(head, "b.txt"));
      final List<RepoRef> origins = new ArrayList<>();
      for (BlameLine line : blamed.getLines()) {
        origins.add(line.getRef());
      }
      final RepoRef ra = ref(a, "a.txt"), rb = ref(b, "a.txt"), rd = ref(d, "b.txt");
      assertEquals(List.of(ra, rb, ra, ra, rd, ra, ra, ra), origins);
      assertEquals("TWO", new String(blamed.getLine(1).getContent(), StandardCharsets.UTF_8));
      // line tracking: "six" at HEAD is line 5 in the first version too
      assertEquals(5, new BlamePathFinder(state).distance(5, ref(head, "b.txt"), ra));
    }
  }

  /** A tracked line goes to the line that replaced it, not to a line inserted next to it earlier. */
  @Test
  void trackingFollowsTheReplacingLine() throws Exception {
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      final RevCommit a = commit(git, "f", "a\nb\n", "add");
      commit(git, "f", "X\na\nb\n", "insert X above a");
      final RevCommit c = commit(git, "f", "X\nA\nb\n", "a to A");
      final BlameState state = BlameProducer.compute(new GitRepo(git.getRepository()),
          new BlamePosition(RepoContext.of(null, null, new RepoPath(dir), null), ref(c, "f")), false, true,
          StandardCharsets.UTF_8, true);
      assertEquals(1, new BlamePathFinder(state).distance(0, ref(a, "f"), ref(c, "f")));
    }
  }
}
