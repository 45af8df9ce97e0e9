/*
 * Checks origin detection for a block of three lines moved from a.txt to b.txt: OriginCalculator
 * finds it among a.txt's old lines, ViewModel picks and ranks the candidate and marks the matched
 * lines on both sides, and OriginTextRenderer describes candidates, groups and exclusions. The
 * commit helper writes both files and commits them together; changed builds a FileRef for a
 * changed file carrying one edit region. The last test checks the candidate choice rule on made-up
 * matches.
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

class OriginsTest {
    @TempDir
    Path dir;

    /**
     * Adds both files with the pattern "." and commits them.
     */
    private RevCommit commit(final Git git, final String a, final String b) throws Exception {
        Files.writeString(dir.resolve("a.txt"), a);
        Files.writeString(dir.resolve("b.txt"), b);
        git.add().addFilepattern(".").call();
        return git.commit().setMessage("c").call();
    }

    /**
     * The same path on both sides; the FileRef is a CHANGE with one edit between parent and
     * commit.
     */
    private static FileRef changed(final String path, final GitObjectId parent, final GitObjectId commit, final EditRegion edit) {
        final RepoRef ref = new RepoRef(commit, TreePath.of(path));
        final RepoRef previous = new RepoRef(parent, TreePath.of(path));
        return new FileRef(ref, previous, ChangeKind.CHANGE, new InlineChanges(List.of(edit), ref, previous, null), false);
    }

    /** A block moved from a.txt to b.txt is found in a.txt's old lines; the model picks it and highlights both sides. */
    @Test
    void blockMovedFromAnotherFile() throws Exception {
        try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
            final String a1 = "alpha\nbeta\nint moved(int x) {\n    return x * 2;\n}\ngamma\n";
            final RevCommit r1 = commit(git, a1, "one\ntwo\n");
            final RevCommit r2 = commit(git, "alpha\nbeta\ngamma\n", "one\nint moved(int x) {\n    return x * 2;\n}\ntwo\n");
            final GitObjectId c1 = ShaUtil.fromObjectId(r1), c2 = ShaUtil.fromObjectId(r2);
            final List<FileRef> files = List.of(changed("a.txt", c1, c2, new EditRegion("different", 2, 4, 2, 1)),
                    changed("b.txt", c1, c2, new EditRegion("different", 1, 0, 1, 3)));
            final List<String> lines = List.of("one", "int moved(int x) {", "    return x * 2;", "}", "two");

            final List<OriginCandidate> origins;
            try (RepositoryHandle handle = new RepositoryHandle(new RepoPath(dir), new SharedRepositoryPool())) {
                origins = new OriginCalculator(TreePath.of("b.txt"), c2, lines, 0, 2, StandardCharsets.UTF_8,
                        new LineMatcher(), null).calculate(files, handle, () -> { }, TaskMonitor.NONE);
            }
            // One candidate only, the block in a.txt.
            assertEquals(1, origins.size());
            final LinesMatch match = origins.get(0).getLinesMatch();
            assertEquals(OriginKind.SIMILARITY, match.getKind());
            assertEquals(1.0, match.getScore());
            assertEquals(List.of(1, 3, 2), List.of(match.getOriginal().getStart(), match.getOriginal().getEnd(), match.getOriginal().getMiddle()));
            assertEquals(new RepoRef(c1, TreePath.of("a.txt")), match.getPrevious().getRef());
            assertEquals(List.of(2, 4, 3), List.of(match.getPrevious().getStart(), match.getPrevious().getEnd(), match.getPrevious().getMiddle()));

            // Fresh cache and router; dates use the pattern yyyy-MM-dd.
            final ViewModel model = new ViewModel(new BlameCache(), new TopicRouter(),
                    () -> new DateFormatProvider.Formats("yyyy-MM-dd"), new SettingsBuilder());
            final BlamePosition position = new BlamePosition(RepoContext.of(null, null, new RepoPath(dir), null), files.get(1).getRef());
            model.setBlamePosition(position, 2, false, true);
            model.updateBlame(BlameProducer.compute(new GitRepo(git.getRepository()), position, false, true, StandardCharsets.UTF_8, true),
                    model.getBlameLocation(), position, model.getChangeCount(), RefMapping.EMPTY, BlameMode.DEFAULT);
            // Hands the calculated candidates to the model, which chooses the one to show.
            model.setCommitLinesMatches(model.getBlameLine(), files.get(1).getRef(), origins, files, null);
            assertEquals(origins.get(0), model.getOriginCandidate());
            // A single exact match ranks high.
            assertEquals(OriginRank.high, model.getOriginRank());
            assertEquals(new RepoRef(c1, TreePath.of("a.txt")), model.getOriginFileCommit());

            // The origin file's lines 2..4 and the blamed lines 1..3 are highlighted as the similarity match.
            final LineSplitter splitter = new LineSplitter();
            // Origin content is a.txt at c1 and at c2, split into lines.
            model.setOriginContent(model.getBlameLine(), c1, new BlameContent(splitter.split(a1.getBytes(StandardCharsets.UTF_8), 0),
                    splitter.split("alpha\nbeta\ngamma\n".getBytes(StandardCharsets.UTF_8), 0), null,
                    new BlameRequest(CommitInfos.fromCommit(r1), TreePath.of("a.txt")),
                    new BlameRequest(CommitInfos.fromCommit(r2), TreePath.of("a.txt"))), files.get(0), match);
            for (int i = 0; i < 5; i++) {
                assertEquals(i >= 1 && i <= 3 ? OriginKind.SIMILARITY : null, model.getBlameLineInfos().get(i).getMatchType());
            }
            // Of a.txt's six old lines, 2 to 4 are marked similar and only 3, the middle, is
            // flagged as such.
            for (int i = 0; i < 6; i++) {
                final OriginLine line = model.getOriginView().getLines().get(i);
                assertEquals(i >= 2 && i <= 4 ? MatchKind.similarity : null, line.getMatchKind());
                assertEquals(i == 3, line.isMatchMiddle());
            }
        }
    }

    /**
     * Renders the node's description into a styled builder and returns its plain text.
     */
    private static String describe(final OriginNode node) {
        final StyledTextBuilder text = new StyledTextBuilder();
        new OriginTextRenderer().describeOrigin(node, new RenderContext(), text);
        return text.toString();
    }

    /** The origin tree's text for a block moved from a.txt: similarity, origin line count and source file; groups and omitted files. */
    @Test
    void movedBlockText() throws Exception {
        try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
            final GitObjectId c1 = ShaUtil.fromObjectId(commit(git, "alpha\nbeta\nint moved(int x) {\n    return x * 2;\n}\ngamma\n", "one\ntwo\n"));
            final GitObjectId c2 = ShaUtil.fromObjectId(commit(git, "alpha\nbeta\ngamma\n", "one\nint moved(int x) {\n    return x * 2;\n}\ntwo\n"));
            final List<FileRef> files = List.of(changed("a.txt", c1, c2, new EditRegion("different", 2, 4, 2, 1)),
                    changed("b.txt", c1, c2, new EditRegion("different", 1, 0, 1, 3)));
            final List<OriginCandidate> origins;
            try (RepositoryHandle handle = new RepositoryHandle(new RepoPath(dir), new SharedRepositoryPool())) {
                origins = new OriginCalculator(TreePath.of("b.txt"), c2, List.of("one", "int moved(int x) {", "    return x * 2;", "}", "two"),
                        0, 2, StandardCharsets.UTF_8, new LineMatcher(), null).calculate(files, handle, () -> { }, TaskMonitor.NONE);
            }
            // The text names the score as a percentage, the three origin lines and the source
            // file.
            assertEquals("100.0% similarity for 3 origin lines of a.txt", describe(OriginNode.createCandidate(c2, origins.get(0))));
            assertEquals("Moved over from somewhere else", describe(OriginNode.createGroup(c2, OriginKind.SIMILARITY)));
            // An exclusion is described with the file name only, without its folder, followed by
            // the error text.
            assertEquals("Origins from 'x.png' omitted: binary", describe(OriginNode.createExclusion(c2,
                    new OriginError(ErrorKind.BINARY, "binary", TreePath.of("img/x.png")))));
        }
    }

    /** In place wins a tie with the best similarity and loses to a higher one; two strong scores rank low. */
    @Test
    void candidateChoiceAndRank() {
        // Every candidate shares one empty range, so only kind and score differ.
        final GitObjectId c = ShaUtil.fromString("0123456789012345678901234567890123456789");
        final FileRef file = changed("a.txt", c, c, new EditRegion("different", 0, 0, 0, 0));
        final BlockRange r = new BlockRange(TreePath.of("a.txt"), c, 0, 0, 0);
        // An in-place match given score 0.95, equal to the best similarity score.
        final OriginCandidate inPlace = new OriginCandidate(file, LinesMatch.withScore(LinesMatch.create(r, r, null, false), 0.95), null);
        final OriginCandidate similar = new OriginCandidate(file, LinesMatch.create(r, r, 0.95), null);
        final OriginCandidate better = new OriginCandidate(file, LinesMatch.create(r, r, 0.97), null);
        final ViewModel model = new ViewModel(new BlameCache(), new TopicRouter(),
                () -> new DateFormatProvider.Formats("yyyy-MM-dd"), new SettingsBuilder());
        // similar is listed first, yet in-place wins the tie, so list order does not decide.
        model.setCommitLinesMatches(model.getBlameLine(), file.getRef(), List.of(similar, inPlace), List.of(file), null);
        assertEquals(inPlace, model.getOriginCandidate());
        // Two candidates at 0.95 make the choice uncertain, so the rank is low.
        assertEquals(OriginRank.low, model.getOriginRank());
        // A similarity of 0.97 beats the in-place match at 0.95.
        model.setCommitLinesMatches(model.getBlameLine(), file.getRef(), List.of(similar, inPlace, better), List.of(file), null);
        assertEquals(better, model.getOriginCandidate());
    }
}
