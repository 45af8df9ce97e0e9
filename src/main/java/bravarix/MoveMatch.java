/*
 * Holds one match between two versions of a text: an inclusive range of current lines around a
 * current line, paired with an inclusive range of previous lines around a previous line, plus a
 * similarity score. All values are set once at construction and only read back through the
 * getters.
 */
package bravarix;

/** Lines current start..end (around current line) found similar to previous start..end (inclusive). */
public final class MoveMatch {

    private final int currentStart;
    private final int currentEnd;
    private final int currentLine;
    private final int previousStart;
    private final int previousEnd;
    private final int previousLine;
    private final double score;

    /**
     * The constructor is package-private and stores the arguments as given, with no check that
     * each start is at most its end.
     */
    MoveMatch(final int currentStart, final int currentEnd, final int currentLine, final int previousStart,
              final int previousEnd, final int previousLine, final double score) {
        this.currentStart = currentStart;
        this.currentEnd = currentEnd;
        this.currentLine = currentLine;
        this.previousStart = previousStart;
        this.previousEnd = previousEnd;
        this.previousLine = previousLine;
        this.score = score;
    }

    public int getCurrentStart() {
        return currentStart;
    }

    public int getCurrentEnd() {
        return currentEnd;
    }

    public int getCurrentLine() {
        return currentLine;
    }

    public int getPreviousStart() {
        return previousStart;
    }

    public int getPreviousEnd() {
        return previousEnd;
    }

    public int getPreviousLine() {
        return previousLine;
    }

    public double getScore() {
        return score;
    }
}
