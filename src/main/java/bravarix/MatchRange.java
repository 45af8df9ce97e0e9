package bravarix;

/** A found range (inclusive) of a string, with the text that is highlighted in it. */
public final class MatchRange {
    /**
     * Both ends are inclusive, so a one-character match has start equal to end.
     */
    private final int start;
    private final int end;
    private final String text;

    public MatchRange(final int start, final int end, final String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public String toString() {
        // For example "3..5 abc".
        return start + ".." + end + " " + text;
    }
}
