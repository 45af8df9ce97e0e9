package bravarix;

/** A piece of text and its inclusive character range in the whole string. */
final class TextRange {
    final String text;
    final int start;
    /**
     * Inclusive, so a one-character piece has end equal to start.
     */
    final int end;

    TextRange(final String text, final int start, final int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }
}
