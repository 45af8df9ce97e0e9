/*
 * Builds a LinesMatch that pairs a blame line's range in the current revision with the range it
 * came from in an earlier revision. createLinesMatch first requires a validated BlameState. It
 * then tries createCreationMatch, which links the line straight to its previous node's revision.
 * If that gives nothing, it uses extendMatch to find the parent-line range, optionally growing
 * both ranges to whole runs of lines that share one ref. With optimization on, a previous range
 * that was not removed is also pushed back through earlier revisions for as long as the same line
 * objects stay together.
 */
package bravarix;

import static bravarix.Assertions.check;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link LinesMatch} creator handles creating {@link LinesMatch} for given {@link BlameLine}.
 */
class LinesMatchCreator {

    private final static Logger log = LoggerFactory.getLogger("bravarix.model.origin.inplace");

    /**
     * Creates the lines match for {@code node}.
     *
     * @param node           to extract details from
     * @param origin         the origin whose line sequence contains {@code node}
     * @param extendToBlocks should we extend to whole blocks or single lines?
     * @return details
     */
    @NotNull
    public static SelectionResult createLinesMatch(
        @NotNull final BlameLine node,
        @NotNull final BlameRequest origin,
        @NotNull final BlameState blameState,
        final boolean extendToBlocks,
        final boolean optimizeCreationLinesMatches) {

        log.debug(() -> "createLinesMatch for " + origin.getRef() + ":" + node.getLines().indexOf(node));

        // Before validation no match is attempted, and this is the only path that returns false as
        // the second result value.
        if (!blameState.isValidated()) {

            log.debug(() -> "createLinesMatch: structureNotFinished");
            return new SelectionResult(null, false);
        }

        // currentNodes is the revision of the requested ref, and every index into it below comes
        // from indexOf.
        final BlameRevision currentNodes = blameState.getRevision(origin.getRef()) ;
        final BlameRequest originatingCommit = node.getOrigin();
        final RepoRef originatingCommitPath = originatingCommit != null ? originatingCommit.getRef() : null;
        if (originatingCommitPath == null) {
            log.debug(() -> "createLinesMatch: originatingCommitPath == null");
            return new SelectionResult(null, true);
        }

        logMatchDebug(node, currentNodes);

        final var currentPath = originatingCommitPath.getPath();
        final var currentCommit = originatingCommitPath.getCommit();

        // A creation match takes precedence, so extendMatch runs only when createCreationMatch
        // returns null.
        final var creationMatchTuple = createCreationMatch(origin, blameState, extendToBlocks, node, currentNodes);
        if (creationMatchTuple != null) {

            log.debug(() -> "createLinesMatch: creationMatchTuple=" + creationMatchTuple);
            return creationMatchTuple;
        }

        final var ext = extendMatch(node, currentNodes, extendToBlocks);
        if (ext == null) {

            log.debug(() -> "createLinesMatch: ext == null");
            return new SelectionResult(null, true);
        }
        final BlameRevision previousNodes = ext.previousNodes;
        final var removed = node.isRemoved();
        // The originating range uses the node's own origin path and commit, but the indices
        // extendMatch found in currentNodes.
        final var originatingRange = new BlockRange(currentPath, currentCommit, ext.currentStart, ext.currentEnd, ext.currentLine);
        final BlockRange removedRange;
        final var previousCommit = previousNodes.getRef().getCommit();
        final var previousPath = previousNodes.getRef().getPath();
        if (removed) {
            // For a removed line, extendMatch must have produced a previous range that collapses
            // to one index.
            check(ext.previousStart == ext.previousEnd && ext.previousStart == ext.previousLine);
            // a removed line yields an empty previous range
            removedRange = new BlockRange(previousPath, previousCommit, ext.previousStart, ext.previousEnd - 1, ext.previousLine);
        } else {
            removedRange = new BlockRange(previousPath, previousCommit, ext.previousStart, ext.previousEnd, ext.previousLine);
        }

        if (!removed && optimizeCreationLinesMatches) {

            // Block length in the parent revision, for example start 3 and end 5 give 3. The same
            // length is searched for in each earlier revision.
            final int previousSize = ext.previousEnd - ext.previousStart + 1;
            // The first line of the block serves as the anchor, and its position in each earlier
            // revision is located first.
            final BlameLine previousNode = previousNodes.getLine(ext.previousStart);

            log.debug(() -> "createLinesMatch: optimization (previousSize=" + previousSize + ", previousNode=" + previousNode + ")");

            int previousStart = ext.previousStart;
            int previousLine = ext.previousLine;
            RepoRef previousRepoRef = new RepoRef(previousCommit, previousPath);
            // Each step moves to the revision returned by getParent(true). The loop ends when
            // there is none, or when the block no longer appears intact.
            for (BlameRevision earlierRevision = previousNodes.getParent(true); earlierRevision != null; earlierRevision = earlierRevision.getParent(true)) {

                int previousIndex = earlierRevision.indexOf(previousNode);
                // This stops when the anchor is absent, or when a block of previousSize lines
                // starting at the anchor would run past the revision's last line. The bounds test
                // keeps the getLine calls below in range.
                if (previousIndex == -1 || previousIndex + previousSize > earlierRevision.getLineCount()) {


                    log.debug(() -> "createLinesMatch: optimization beginning reached");
                    break;
                }
                boolean allPreviousNodesContained = true;
                for (int i = 0; i < previousSize; ++i) {
                    // The lines are compared by reference, so the revision qualifies only when it
                    // holds the very same line objects in the same order.
                    if (earlierRevision.getLine(previousIndex + i) != previousNodes.getLine(ext.previousStart + i)) {
                        allPreviousNodesContained = false;
                        break;
                    }
                }
                if (!allPreviousNodesContained) {

                    log.debug(() -> "createLinesMatch: !allPreviousNodesContained");
                    break;
                }

                previousStart = previousIndex;
                // The focus line keeps its offset inside the block. For example, ext.previousStart
                // 3, ext.previousLine 4 and a block found at 10 give 11.
                previousLine = previousIndex + (ext.previousLine - ext.previousStart);
                previousRepoRef = earlierRevision.getRef();

                log.debug(() -> "createLinesMatch: optimization step");
            }

            // This spans the earliest revision where the whole block was still found, or the
            // direct parent if no step succeeded.
            final var previousOriginatingRange = new BlockRange(
                previousRepoRef.getPath(),
                previousRepoRef.getCommit(),
                previousStart,
                previousStart + previousSize - 1,
                previousLine);
            log.debug(() -> "createLinesMatch: previousOriginatingBlock=" + previousOriginatingRange);
            // In this branch the pushed-back range becomes the previous range, and the parent
            // range is passed as the third range.
            return new SelectionResult(LinesMatch.create(originatingRange, previousOriginatingRange, removedRange, false), true);

        } else {

            // Without the optimization, or for removed lines, the third range is null and the
            // removed flag is passed through.
            SelectionResult tuple = new SelectionResult(LinesMatch.create(originatingRange, removedRange, null, removed), true);
            log.debug(() -> "createLinesMatch: removed=" + removed + ", optimizeCreationOrigins=" + optimizeCreationLinesMatches + ", tupe=" + tuple);
            return tuple;
        }
    }

    /**
     * Returns null to let createLinesMatch fall back to extendMatch. That happens when either
     * revision is binary, the node is not in currentNodes, the node has no previous node, or the
     * previous node's ref equals the requested ref.
     */
    @Nullable
    private static SelectionResult createCreationMatch(final BlameRequest origin, final BlameState blameState, final boolean extendToBlocks, final BlameLine node, final BlameRevision currentNodes) {
        if (currentNodes.isBinary()) {
            return null;
        }
        final int lineNumber = currentNodes.indexOf(node);
        if (lineNumber < 0) {
            return null;
        }
        final var previousLine = node.getPreviousNode();
        if (previousLine == null) {
            return null;
        }
        // The previous node must have an origin, because its ref selects the revision whose index
        // is checked below.
        RepoRef previousRef = Assertions.notNull(previousLine.getOrigin()).getRef();
        final var originRef = origin.getRef();
        if (previousRef.equals(originRef)) {
            return null;
        }
        final var previousNodes = blameState.getRevision(previousRef);
        if (previousNodes.isBinary()) {
            return null;
        }
        final var previousLineNumber = previousNodes.indexOf(previousLine);
        // The previous line must be found in its own revision, or the assertion fails.
        Assertions.check(previousLineNumber >= 0);

        final var previousPath = previousRef.getPath();
        final var previousCommit = previousRef.getCommit();

        final SelectionResult tuple;
        // In single-line mode both ranges shrink to the matched line on each side.
        if (!extendToBlocks) {
            tuple = new SelectionResult(LinesMatch.create(
                new BlockRange(originRef.getPath(), originRef.getCommit(), lineNumber, lineNumber, lineNumber),
                new BlockRange(previousPath, previousCommit, previousLineNumber, previousLineNumber, previousLineNumber)), true);
        } else {
            // In block mode each side grows to the run of neighbouring lines that share the line's
            // ref, while the focus stays on the matched line.
            final var originatingTuple = findSameBlockRange(node, currentNodes);
            final var previousOriginatingTuple = findSameBlockRange(previousLine, previousNodes);
            tuple = new SelectionResult(LinesMatch.create(
                new BlockRange(
                    originRef.getPath(),
                    originRef.getCommit(),
                    (Integer) originatingTuple.getFirst(),
                    (Integer) originatingTuple.getSecond(),
                    lineNumber),
                new BlockRange(
                    previousPath,
                    previousCommit,
                    (Integer) previousOriginatingTuple.getFirst(),
                    (Integer) previousOriginatingTuple.getSecond(),
                    previousLineNumber)
            ), true);
        }
        return tuple;
    }

    @NotNull
    private static SelectionResult findSameBlockRange(final BlameLine node, final BlameRevision nodes) {
        final int index = nodes.indexOf(node);
        check(index >= 0);

        final var s = Assertions.notNull(node.getRef());
        int firstIndex = index;
        // The loop stops at index 0 or at the first neighbour with a different ref, so firstIndex
        // is never negative.
        for (; firstIndex > 0; --firstIndex) {

            final BlameLine previous = nodes.getLine(firstIndex - 1);
            if (!Objects.equals(s, previous.getRef())) {

                break;
            }
        }

        int lastIndex = index;
        // The upper bound is the last index, so lastIndex + 1 is always a valid getLine argument.
        for (; lastIndex < nodes.getLineCount() - 1; ++lastIndex) {

            final BlameLine previous = nodes.getLine(lastIndex + 1);
            if (!Objects.equals(s, previous.getRef())) {

                break;
            }
        }
        return new SelectionResult(firstIndex, lastIndex);
    }

    /**
     * Finds the range of the change {@code currentLine} belongs to, optionally extended to whole blocks.
     *
     * @param currentLine to extract details for
     * @return details
     */
    @Nullable
    private static LineExtension extendMatch(final BlameLine currentLine, final BlameRevision currentNodes, final boolean extendToBlocks) {
        log.debug(() -> "extend (extendsLineToBlock=" + extendToBlocks + ")");

        if (currentNodes.isBinary()) {

            log.debug(() -> "extend: binary");
            return null;
        }
        final int currentLineIndex = currentNodes.indexOf(currentLine);
        if (currentLineIndex < 0) {

            log.debug(() -> "extend: currentLineIndex < 0");
            return null;
        }
        final BlameLine previousFromLine = currentLine.getParentLine();
        final BlameLine previousToLine = currentLine.getNextParentLine();
        final BlameRevision previousNodes = currentLine.getParentRevision();


        if (previousFromLine == null || previousToLine == null || previousNodes == null || previousNodes.isBinary()) {

            log.debug(() -> "extend: no nodes");
            return null;
        }
        final RepoRef s = Assertions.notNull(currentLine.getRef());
        final int previousFromLineIndex = previousNodes.indexOf(previousFromLine);
        final int previousToLineIndex = previousNodes.indexOf(previousToLine);
        check(previousFromLineIndex >= 0);
        check(previousToLineIndex >= 0);
        // The parent span must not be reversed, because the LineExtension constructor requires
        // start <= line <= end.
        check(previousToLineIndex >= previousFromLineIndex);

        log.debug(() -> "extend: previousFromLineIndex=" + previousFromLineIndex);
        log.debug(() -> "extend: previousToLineIndex=" + previousToLineIndex);
        int currentStart = currentLineIndex;
        var previousStart = previousFromLineIndex;
        if (extendToBlocks) {

            log.debug(() -> "extend: start");
            // Grows the start while the line above shares this line's ref and its parent line is
            // found in the parent revision. previousStart takes the smallest parent index seen, so
            // it can only move earlier.
            for (; currentStart > 0; ) {

                final BlameLine previous = currentNodes.getLine(currentStart - 1);
                if (!Objects.equals(s, previous.getRef())) {

                    log.debug(() -> "extend: !equals");
                    break;
                }

                final BlameLine previousNode = previous.getParentLine();
                if (previousNode == null) {

                    log.debug(() -> "extend: previousNode == null");
                    break;
                }
                final int peerIndex = previousNodes.indexOf(previousNode);
                if (peerIndex == -1) {

                    // A parent line missing from the parent revision ends the growth instead of
                    // failing, and the range stays as far as it got.
                    log.error("Invalid start index");
                    break;
                }

                --currentStart;
                previousStart = Math.min(previousStart, peerIndex);
                log.debug(() -> "extend: start decreased");
            }

            final int i = currentStart;
            final var j = previousStart;
            log.debug(() -> "extend: final currentStartIndex=" + i + ",previousStartIndex=" + j);
        }

        var currentEnd = currentLineIndex;
        var previousEnd = previousToLineIndex;
        if (extendToBlocks) {

            log.debug(() -> "extend: end");
            // This mirrors the start loop but uses each following line's next parent line and
            // takes the largest index, so previousEnd can only move later.
            for (; currentEnd < currentNodes.getLineCount() - 1; ) {

                final BlameLine next = currentNodes.getLine(currentEnd + 1);
                if (!Objects.equals(s, next.getRef())) {

                    log.debug(() -> "extend: !equals");
                    break;
                }

                final BlameLine previousNode = next.getNextParentLine();
                if (previousNode == null) {

                    log.debug(() -> "extend: previousNode == null");
                    break;
                }
                final int peerIndex = previousNodes.indexOf(previousNode);
                if (peerIndex == -1) {

                    log.error("Invalid start index");
                    break;
                }
                ++currentEnd;
                previousEnd = Math.max(previousEnd, peerIndex);
                log.debug(() -> "extend: end increased");
            }

            final int i = currentEnd;
            final var j = previousEnd;
            log.debug(() -> "extend: final currentEndIndex=" + i + ", previousEndIndex=" + j);
        }

        int previousLineIndex = previousFromLineIndex;
        log.debug(() -> "extend: previousLineIndex=" + previousFromLineIndex);
        // The loop never passes previousToLineIndex, so when every line is blank the focus stays
        // on the span's last line and within range.
        for (; previousLineIndex < previousToLineIndex; ++previousLineIndex) {
            if (isEmptyLine(previousNodes.getLine(previousLineIndex))) {

                log.debug(() -> "extend: empty line");
            } else {

                break;
            }
        }
        LineExtension extension = new LineExtension(currentStart, currentEnd, currentLineIndex, previousStart, previousEnd, previousLineIndex, previousNodes);
        {
            log.debug(() -> "extend: result=" + extension);
        }
        return extension;
    }

    /**
     * A line counts as empty when its UTF-8 decoded text passes Strings.isBlank.
     */
    private static boolean isEmptyLine(final BlameLine node) {
        final var text = new String(node.getContent(), StandardCharsets.UTF_8);
        return Strings.isBlank(text);
    }

    /**
     * Logs a table of the run of same-ref lines around currentLine, each with its index, origin
     * commit, first 20 characters and previous-node index, followed by that line's parent-line
     * span. It does nothing unless debug logging is on, and it repeats extendMatch's early exits.
     */
    private static void logMatchDebug(final BlameLine currentLine, final BlameRevision currentNodes) {

        if (!log.isDebugEnabled()) {

            return;
        }
        if (currentNodes.isBinary()) {

            log.debug("debugOutput: nodes are binary");
            return;
        }
        final int currentLineIndex = currentNodes.indexOf(currentLine);
        if (currentLineIndex < 0) {

            log.debug("debugOutput: currentLineIndex < 0");
            return;
        }
        final BlameLine previousFromLine = currentLine.getParentLine();
        final BlameLine previousToLine = currentLine.getNextParentLine();
        final BlameRevision previousNodes = currentLine.getParentRevision();


        if (previousFromLine == null || previousToLine == null || previousNodes == null || previousNodes.isBinary()) {

            log.debug("debugOutput: no nodes");
            return;
        }
        final RepoRef currentRef = Assertions.notNull(currentLine.getRef());
        int firstIndex = currentLineIndex;
        for (; firstIndex > 0; --firstIndex) {

            final BlameLine previous = currentNodes.getLine(firstIndex - 1);
            if (!Objects.equals(currentRef, previous.getRef())) {

                break;
            }
        }

        int lastIndex = currentLineIndex;
        for (; lastIndex < currentNodes.getLineCount() - 1; ++lastIndex) {

            final BlameLine next = currentNodes.getLine(lastIndex + 1);
            if (!Objects.equals(currentRef, next.getRef())) {

                break;
            }
        }

        for (int i = firstIndex; i <= lastIndex; ++i) {

            final BlameLine currentNode = currentNodes.getLine(i);
            final StringBuilder sb = new StringBuilder();
            sb.append(Strings.padAt(String.valueOf(i), 6, 0, ' '));
            sb.append(" ");
            sb.append(GitObjectIds.format(Assertions.notNull(currentNode.getOrigin()).getRef().getCommit()));
            sb.append(" ");
            sb.append(Strings.clampedSubstring(new String(currentNode.getContent(), StandardCharsets.UTF_8).replace("\t", "\\t"), 0, 20));
            final BlameLine previousNode = currentNode.getPreviousNode();
            final BlameRevision previousRevision = currentNode.getPreviousRevision();
            // The value -1 marks a line with no previous node or previous revision.
            final int index = previousNode != null && previousRevision != null ? previousRevision.indexOf(previousNode) : -1;
            sb.append(" ");
            sb.append(Strings.padAt(String.valueOf(index), 6, 0, ' '));
            final String prefix = sb.toString();

            final BlameLine previousFromLine2 = currentNode.getParentLine();
            final BlameLine previousToLine2 = currentNode.getNextParentLine();
            final BlameRevision sequence = currentNode.getParentRevision();
            // A line without a complete parent span is logged with only its own columns.
            if (previousFromLine2 == null || previousToLine2 == null || sequence == null) {

                log.debug(prefix);
                continue;
            }
            final int previousFromLineIndex = sequence.indexOf(previousFromLine2);
            final int previousToLineIndex = sequence.indexOf(previousToLine2);

            boolean first = true;
            for (int i2 = previousFromLineIndex; i2 <= previousToLineIndex; ++i2) {

                final BlameLine node2 = sequence.getLine(i2);
                final StringBuilder sb2 = new StringBuilder();
                // Only the first parent row carries the prefix, and the later rows are indented by
                // blanks of the same length so the columns line up.
                sb2.append(first ? prefix : Strings.padEnd("", prefix.length(), ' '));
                sb2.append(" ");
                sb2.append(GitObjectIds.format(Assertions.notNull(sequence.getRequest()).getRef().getCommit()));
                sb2.append(" ");
                sb2.append(Strings.padAt(String.valueOf(i2), 6, 0, ' '));
                sb2.append(" ");
                sb2.append(GitObjectIds.format(Assertions.notNull(node2.getOrigin()).getRef().getCommit()));
                sb2.append(" ");
                sb2.append(Strings.clampedSubstring(new String(node2.getContent(), StandardCharsets.UTF_8).replace("\t", "\\t"), 0, 20));

                log.debug(sb2.toString());
                first = false;
            }
        }
    }
}
