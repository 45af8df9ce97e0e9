/*
 * Holds one fixed pair of line ranges: a start, end and focus line in the current revision, the
 * same three values in the parent revision, and that parent revision. The constructor rejects a
 * triple whose focus line falls outside its start and end, so 3, 7, 5 passes while 3, 7, 8 fails.
 * toString lists every field for debug logs.
 */
package bravarix;

import static bravarix.Assertions.check;

import org.jetbrains.annotations.NotNull;

/**
 * Current and previous line ranges of a change, extended around the current line.
 */
class LineExtension {

    /**
     * The indices here come from indexOf on the revisions' line lists in extendMatch.
     */
    final int currentStart;
    final int currentEnd;
    final int currentLine;
    final int previousStart;
    final int previousEnd;
    final int previousLine;
    /**
     * This is the revision that previousStart, previousEnd and previousLine index into.
     */
    final BlameRevision previousNodes;

    protected LineExtension(final int currentStart, final int currentEnd, final int currentLine, final int previousStart, final int previousEnd, final int previousLine, @NotNull final BlameRevision previousNodes) {
        check(currentStart <= currentLine && currentLine <= currentEnd, currentStart + " " + currentLine + " " + currentEnd);
        check(previousStart <= previousLine && previousLine <= previousEnd, previousStart + " " + previousLine + " " + previousEnd);
        this.currentStart = currentStart;
        this.currentEnd = currentEnd;
        this.currentLine = currentLine;
        this.previousStart = previousStart;
        this.previousEnd = previousEnd;
        this.previousLine = previousLine;
        this.previousNodes = previousNodes;
    }

    @Override
    public String toString() {
        return "Extension{" +
            "currentStart=" + currentStart +
            ", currentEnd=" + currentEnd +
            ", currentLine=" + currentLine +
            ", previousStart=" + previousStart +
            ", previousEnd=" + previousEnd +
            ", previousLine=" + previousLine +
            ", previousNodes=" + previousNodes +
            '}';
    }
}
