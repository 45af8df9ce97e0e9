package bravarix;

/** How the current blame result was produced. */
public enum BlameMode {
    /**
     * The only mode; every blame result is produced this way.
     */
    DEFAULT
}
