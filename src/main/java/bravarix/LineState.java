package bravarix;

/** Inline-change state of an origin line. */
public enum LineState {
    /**
     * The names are lower case, so valueOf needs the lower-case spelling.
     */
    added, removed, modified
}
