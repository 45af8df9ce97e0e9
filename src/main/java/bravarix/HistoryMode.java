package bravarix;

/** The history views of a repository window. */
public enum HistoryMode {
    /**
     * HistoryActionDelegate looks up its texts by ordinal, so a reorder here needs its TEXTS
     * reordered.
     */
    log, diff, blame, blameOrigin, origins
}
