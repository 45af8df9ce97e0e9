/*
 * Blames a file whose lines b, c and d were replaced by X and Y, and checks that the in-place
 * match made for X spans both new lines and all three old ones.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinesMatchCreatorTest {
    @TempDir
    Path dir;

    /** Two lines that replaced three: the in-place match of the first covers all three old lines. */
    @Test
    void inPlaceBlockCoversAllReplacedLines() throws Exception {
        try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
            Files.writeString(dir.resolve("f"), "a\nb\nc\nd\ne\n");
            git.add().addFilepattern("f").call();
            git.commit().setMessage("1").call();
            Files.writeString(dir.resolve("f"), "a\nX\nY\ne\n");
            git.add().addFilepattern("f").call();
            final RevCommit c2 = git.commit().setMessage("2").call();
            final RepoRef ref = new RepoRef(ShaUtil.fromObjectId(c2), TreePath.of("f"));
            final BlameState state = BlameProducer.compute(new GitRepo(git.getRepository()),
                    new BlamePosition(RepoContext.of(null, null, new RepoPath(dir), null), ref), false, true, StandardCharsets.UTF_8, true);
            final BlameLine x = state.getRevision(ref).getLine(1);

            final LinesMatch match = (LinesMatch) LinesMatchCreator.createLinesMatch(x, x.getOrigin(), state, true, false).getFirst();
            assertEquals(OriginKind.IN_PLACE, match.getKind());
            // Ranges are zero-based with an inclusive end: 1 to 2 covers X and Y.
            assertEquals(List.of(1, 2), List.of(match.getOriginal().getStart(), match.getOriginal().getEnd()));
            // 1 to 3 covers b, c and d in the previous commit.
            assertEquals(List.of(1, 3), List.of(match.getPrevious().getStart(), match.getPrevious().getEnd()));
        }
    }
}
