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
     * Limit on perfect matches from the preference, kept within 1..128 with default 16.
     */
    private final static int maxPerfectMatches = Preferences.getInt("moveDetection.maxPerfectMatches", 1, 128, 16);

    private final List originNodes;
    private final int nodeIndex;
    private final BundleResource filePath;
    private final TreeId commit;
    private final int lineOffset;
    private final Charset charset;
    private final LineMatcher matcher;
    private final LinesMatch originMatch;

    public OriginCalculator(
            final BundleResource filePath,
            final TreeId commit,
            final List originNodes,
            final int lineOffset,
            final int nodeIndex,
            final Charset charset,
            final LineMatcher matcher,
            @Nullable final LinesMatch originMatch) {
        ViewModel.checkInitialized();
        // The node index must point inside originNodes.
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
        final @NotNull ProgressMonitor2 monitor
    ) throws UserException, IOException {

        final var tuples = new ArrayList();
        final var repository = repositoryHandle.getRepository();
        final ContentLoader contentLoader = new ContentLoader(false);
        int maxPerfects = 0;
        OriginResult originalTuple = null;
        OriginResult originalTupleSecond = null;
        // A first pass finds the change whose path equals the known origin's range, so that origin
        // result exists even if no match for it is found later.
        for (final FileChange change : (List<FileChange>) changes) {

            if (originMatch != null && change.getPath().equals(originMatch.getOriginal().getRef())) {

                originalTuple = new OriginResult(change, originMatch, null);
                if (originMatch.getCurrent() != null) {

                    // When a current range exists the second result gets its own copy of the
                    // match.
                    originalTupleSecond = new OriginResult(change, LinesMatch.copyOf(originMatch), null);
                }
                else {

                    originalTupleSecond = originalTuple;
                }
            }
        }
        for (final FileChange change : (List<FileChange>) changes) {

            Cancellations.checkCancelled(monitor);
            if (change.isBinary()) {

                progress.increaseProgress();
                tuples.add(new OriginResult(change, null, new OriginError(ErrorKind.BINARY, "file is binary", change.getPath())));
                continue;
            }
            for (final LinesMatch tuple2 : (List<LinesMatch>) findMatches(change, repository, progress, contentLoader)) {

                // Only matches with score 1.0 or more count toward the limit.
                if (notNull(tuple2.getScore()) >= 1.0) {

                    if (++maxPerfects > maxPerfectMatches) {

                        log.warn("More than " + maxPerfectMatches + " perfect matches for " + filePath + ":" + nodeIndex + " (\"" + originNodes + "\") -- skipping origin detection");
                        // Past the limit all partial results are dropped, and every change, binary
                        // ones included, gets a TOO_MANY_MATCHES error.
                        tuples.clear();

                        for (final var change2 : (List<FileChange>) changes) {
                            tuples.add(new OriginResult(change2, null, new OriginError(ErrorKind.TOO_MANY_MATCHES, "more than " + maxPerfectMatches + " perfect matches", change2.getPath())));
                        }

                        return tuples;
                    }
                }
                // A match overlapping the known origin updates that origin's score and is not
                // added as a separate result.
                if (originMatch != null && matchesOrigin(tuple2, originMatch)) {

                    originalTuple = new OriginResult(change, LinesMatch.withScore(originMatch, notNull(tuple2.getScore())), null);
                    originalTupleSecond = new OriginResult(change, LinesMatch.withScore(notNull(notNull(originalTupleSecond).getMatch()), notNull(tuple2.getScore())), null);
                } else {
                    tuples.add(new OriginResult(change, tuple2, null));
                }
            }
        }
        // The known origin always goes first; the copy is used when other results exist, the
        // original when it would be alone.
        if (originalTuple != null) {

            if (tuples.isEmpty()) {

                tuples.add(0, originalTuple);
            } else {
                tuples.add(0, originalTupleSecond);
            }
        }
        return tuples;
    }

    @NotNull
    private List findMatches(
            final FileChange change,
            GitRepository repository,
            final Progress progress,
            final ContentLoader contentLoader) throws UserException, IOException {
        check(!change.isBinary());
        final @Nullable Origin originatingPath = change.getOrigin();
        if (originatingPath == null) {
            // A change without an origin must be an addition with no patch, and nothing can match
            // it.
            check(change.getPatch() == null);
            check(change.getChangeKind() == ChangeKind.ADDITION);
            return Collections.emptyList();
        }

        final RepoRef originRef = notNull(originatingPath).getRepoRef();
        final var commit2 = originRef.getRepository();
        final var path2 = originRef.getRef();

        final SelectionResult loaded;
        final BlockPatch patch;
        if (change.getChangeKind() == ChangeKind.REMOVAL) {
            // a removed file has no patch, so its whole old content is matched as one block
            check(change.getPatch() == null);
            loaded = ContentLoader.load(originRef, repository, contentLoader);
            final var removedContent = (FileContent) loaded.getFirst();
            if (removedContent.lineCount() < 1) {
                return Collections.emptyList();
            }
            // One block covers the whole old file, lines 0..lineCount-1, e.g. 10 lines give 0..9;
            // the new side is empty at 0..-1.
            patch = new BlockPatch(Collections.singletonList(new PatchBlock("different", 0, removedContent.lineCount() - 1, 0, -1)), change.getId(), originRef, null);
        } else {
            patch = change.getPatch();

            if (patch == null || patch.getBlocks().isEmpty()) {
                return Collections.emptyList();
            }

            loaded = ContentLoader.load(originRef, repository, contentLoader);
        }

        final FileContent moving = (FileContent) loaded.getFirst();
        final Charset charset2 = loaded.getSecond() != null ? (Charset) loaded.getSecond() : charset;
        final var tuples = new ArrayList();
        for (final PatchBlock block : (List<PatchBlock>) patch.getBlocks()) {

            final List list = new ArrayList();
            // Blocks of length zero hold no old lines to compare against.
            if (block.getLength() == 0) {

                continue;
            }
            for (int i = block.getStart(); i <= block.getEnd(); ++i) {

                final var line = moving.getLine(i);
                // Uses the charset found while loading and falls back to the calculator's charset
                // when none was found.
                list.add(new String(line.getBytes(), charset2));
            }
            log.debug(() -> "Checking similarity for '" + originRef + "', block " + block.getStart() + ":" + block.getEnd());
            final var offset = block.getStart();
            final var moves = matcher.find(originNodes, nodeIndex, list, originRef, offset, block.getContext());
            for (final MoveMatch move : (List<MoveMatch>) moves) {
                final TreeId commit3;
                {
                    // The change commit depends only on originRef, so every move in this loop
                    // resolves the same commit.
                    final var tuple = new ChangeCommitFinder(repository).findChangeCommit(originRef, ParentMode.PRIMARY_PARENT_ONLY, ProgressMonitor2.NONE);

                    if (tuple == null) {
                        throw new UserException("Could not determine change commit for " + commit2);
                    }
                    final Revision commit4 = repository.getCommit(tuple);

                    commit3 = commit4.getTreeId();
                }

                // Move positions are local: current ones get lineOffset added and previous ones
                // the block start, e.g. block start 40 with move start 2 gives line 42.
                final var currentRange = new BlockRange(filePath, commit, lineOffset + move.getCurrentStart(), lineOffset + move.getCurrentEnd(), lineOffset + move.getCurrentLine());
                final var previousRange = new BlockRange(path2, commit3, block.getStart() + move.getPreviousStart(), block.getStart() + move.getPreviousEnd(), block.getStart() + move.getPreviousLine());
                tuples.add(LinesMatch.create(currentRange, previousRange, move.getScore()));
            }
            progress.increaseProgress();
        }
        return tuples;
    }

    @NotNull
    public LineMatcher getMatcher() {
        final var r = matcher;
        return r;
    }

    /**
     * Counts as the known origin when the match's previous range overlaps that origin's previous
     * or current range.
     */
    private static boolean matchesOrigin(@NotNull final LinesMatch tuple, @NotNull final LinesMatch originalTuple) {
        final var current = originalTuple.getCurrent();
        return LinesMatch.overlaps(tuple.getPrevious(), originalTuple.getPrevious()) || current != null && LinesMatch.overlaps(tuple.getPrevious(), current);
    }
}
