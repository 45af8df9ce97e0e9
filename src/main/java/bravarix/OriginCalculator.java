/*
 * Searches the changed files of a commit for blocks of old lines that a LineMatcher considers the
 * origin of the given lines, and returns one OriginCandidate per match or per problem file.
 * findMatches turns each edit region's old lines into scored LinesMatch ranges. calculate gathers
 * these, stops with error candidates once too many perfect matches appear, and pulls any match
 * that overlaps the already known originMatch to the front of the list.
 */
package bravarix;

import static bravarix.Assertions.check;
import static bravarix.Assertions.notNull;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OriginCalculator implements OriginDetector {
    private static final Logger log = LoggerFactory.getLogger("bravarix.core.origins.calculation");
    /**
     * This is the limit on matches with a score of at least 1.0. Reaching one more than this
     * discards all candidates.
     */
    private final static int maxPerfectMatches = Preferences.getInt("moveDetection.maxPerfectMatches", 1, 128, 16);

    private final List originNodes;
    private final int nodeIndex;
    private final TreePath filePath;
    private final GitObjectId commit;
    private final int lineOffset;
    private final Charset charset;
    private final LineMatcher matcher;
    private final LinesMatch originMatch;

    public OriginCalculator(
            final TreePath filePath,
            final GitObjectId commit,
            final List originNodes,
            final int lineOffset,
            final int nodeIndex,
            final Charset charset,
            final LineMatcher matcher,
            @Nullable final LinesMatch originMatch) {
        ViewModel.checkInitialized();
        // nodeIndex must point into originNodes, because it is passed to the matcher as the focus
        // line.
        check(nodeIndex < originNodes.size());
        this.commit = commit;
        this.filePath = filePath;
        this.originNodes = originNodes;
        this.lineOffset = lineOffset;
        this.nodeIndex = nodeIndex;
        this.charset = charset;
        this.matcher = matcher;
        this.originMatch = originMatch;
    }

    @Override
    public List calculate(
        final @NotNull List changes,
        final @NotNull RepositoryHandle repositoryHandle,
        final @NotNull Progress progress,
        final @NotNull TaskMonitor monitor
    ) throws UserException, IOException {

        final var candidates = new ArrayList();
        final var repository = repositoryHandle.getRepository();
        final ContentLoader contentLoader = new ContentLoader(false);
        int maxPerfects = 0;
        OriginCandidate knownOrigin = null;
        OriginCandidate knownOriginCopy = null;
        // The first pass picks the change whose ref equals the known match's original ref. It
        // keeps the known match itself, plus a copy when the match has a current range, so the
        // front entry can later be either one.
        for (final FileRef change : (List<FileRef>) changes) {

            if (originMatch != null && change.getRef().equals(originMatch.getOriginal().getRef())) {

                knownOrigin = new OriginCandidate(change, originMatch, null);
                if (originMatch.getCurrent() != null) {

                    knownOriginCopy = new OriginCandidate(change, LinesMatch.copyOf(originMatch), null);
                }
                else {

                    knownOriginCopy = knownOrigin;
                }
            }
        }
        for (final FileRef change : (List<FileRef>) changes) {

            Cancellations.checkCancelled(monitor);
            if (change.isBinary()) {

                progress.increaseProgress();
                candidates.add(new OriginCandidate(change, null, new OriginError(ErrorKind.BINARY, "file is binary", change.getResource())));
                continue;
            }
            // Each match whose score is at least 1.0 counts toward the perfect-match limit. For
            // example, with a limit of 16 the seventeenth perfect match triggers the fallback.
            for (final LinesMatch match : (List<LinesMatch>) findMatches(change, repository, progress, contentLoader)) {

                if (notNull(match.getScore()) >= 1.0) {

                    if (++maxPerfects > maxPerfectMatches) {

                        log.warn("More than " + maxPerfectMatches + " perfect matches for " + filePath + ":" + nodeIndex + " (\"" + originNodes + "\") -- skipping origin detection");
                        // Candidates collected so far are dropped, and every change, binary ones
                        // included, gets one TOO_MANY_MATCHES error instead.
                        candidates.clear();

                        for (final var change2 : (List<FileRef>) changes) {
                            candidates.add(new OriginCandidate(change2, null, new OriginError(ErrorKind.TOO_MANY_MATCHES, "more than " + maxPerfectMatches + " perfect matches", change2.getResource())));
                        }

                        return candidates;
                    }
                }
                // A match that overlaps the known origin updates that entry's score instead of
                // being added separately.
                if (originMatch != null && matchesOrigin(match, originMatch)) {

                    knownOrigin = new OriginCandidate(change, LinesMatch.withScore(originMatch, notNull(match.getScore())), null);
                    knownOriginCopy = new OriginCandidate(change, LinesMatch.withScore(notNull(notNull(knownOriginCopy).getLinesMatch()), notNull(match.getScore())), null);
                } else {
                    candidates.add(new OriginCandidate(change, match, null));
                }
            }
        }
        // The known origin goes first. The original object is used only when no other candidate
        // exists, and the copy is used otherwise.
        if (knownOrigin != null) {

            if (candidates.isEmpty()) {

                candidates.add(0, knownOrigin);
            } else {
                candidates.add(0, knownOriginCopy);
            }
        }
        return candidates;
    }

    @NotNull
    private List findMatches(
            final FileRef change,
            GitRepository repository,
            final Progress progress,
            final ContentLoader contentLoader) throws UserException, IOException {
        check(!change.isBinary());
        final @Nullable RepoRef originRef = change.getPrevious();
        if (originRef == null) {
            // A change without a previous ref must be an addition that carries no inline changes.
            check(change.getInlineChanges() == null);
            check(change.getChangeType() == ChangeKind.ADDITION);
            return Collections.emptyList();
        }

        final var originCommit = originRef.getCommit();
        final var originPath = originRef.getPath();

        final SelectionResult loaded;
        final InlineChanges patch;
        if (change.getChangeType() == ChangeKind.DELETION) {
            // a removed file has no patch, so its whole old content is matched as one block
            check(change.getInlineChanges() == null);
            loaded = ContentLoader.load(originRef, repository, contentLoader);
            final var removedContent = (List<TextLine>) loaded.getFirst();
            // An empty old file gives no block to match.
            if (removedContent.size() < 1) {
                return Collections.emptyList();
            }
            patch = new InlineChanges(Collections.singletonList(new EditRegion("different", 0, removedContent.size() - 1, 0, -1)), change.getRef(), originRef, null);
        } else {
            patch = change.getInlineChanges();

            if (patch == null || patch.getEdits().isEmpty()) {
                return Collections.emptyList();
            }

            loaded = ContentLoader.load(originRef, repository, contentLoader);
        }

        final List<TextLine> moving = (List<TextLine>) loaded.getFirst();
        // The charset found while loading is preferred, and the constructor's charset is the
        // fallback.
        final Charset originCharset = loaded.getSecond() != null ? (Charset) loaded.getSecond() : charset;
        final var matches = new ArrayList();
        for (final EditRegion block : patch.getEdits()) {

            final List list = new ArrayList();
            // Regions with no old lines, such as pure insertions, are skipped and do not advance
            // progress.
            if (block.getSourceCount() == 0) {

                continue;
            }
            for (int i = block.getOldStart(); i <= block.getOldEnd(); ++i) {

                final var line = moving.get(i);
                list.add(new String(line.getContent(), originCharset));
            }
            log.debug(() -> "Checking similarity for '" + originRef + "', block " + block.getOldStart() + ":" + block.getOldEnd());
            final var moves = matcher.find(originNodes, nodeIndex, list);
            for (final MoveMatch move : (List<MoveMatch>) moves) {
                final GitObjectId changeCommit;
                {
                    // The change commit is looked up once for every move, following primary
                    // parents only. A missing commit aborts the whole calculation with a
                    // UserException.
                    final var changeCommitId = new ChangeCommitFinder(repository).findChangeCommit(originRef, ParentMode.PRIMARY_PARENT_ONLY, TaskMonitor.NONE);

                    if (changeCommitId == null) {
                        throw new UserException("Could not determine change commit for " + originCommit);
                    }
                    final Revision changeRevision = repository.getCommit(changeCommitId);

                    changeCommit = changeRevision.getId();
                }

                // Move indices are relative to the lines handed to the matcher, so each side is
                // shifted back to file positions. The current side adds lineOffset, so lineOffset
                // 10 and start 3 give 13. The previous side adds the region's old start, so old
                // start 40 and start 2 give 42.
                final var currentRange = new BlockRange(filePath, commit, lineOffset + move.getCurrentStart(), lineOffset + move.getCurrentEnd(), lineOffset + move.getCurrentLine());
                final var previousRange = new BlockRange(originPath, changeCommit, block.getOldStart() + move.getPreviousStart(), block.getOldStart() + move.getPreviousEnd(), block.getOldStart() + move.getPreviousLine());
                matches.add(LinesMatch.create(currentRange, previousRange, move.getScore()));
            }
            progress.increaseProgress();
        }
        return matches;
    }

    @NotNull
    public LineMatcher getMatcher() {
        return matcher;
    }

    /**
     * A match belongs to the known origin if its previous range overlaps the origin's previous
     * range, or its current range when one exists.
     */
    private static boolean matchesOrigin(@NotNull final LinesMatch match, @NotNull final LinesMatch origin) {
        final var current = origin.getCurrent();
        return LinesMatch.overlaps(match.getPrevious(), origin.getPrevious()) || current != null && LinesMatch.overlaps(match.getPrevious(), current);
    }
}
