package bravarix;

/** Whether origins are picked from the candidates or from the commit's files. */
public enum OriginSelectionMode {
    /**
     * candidate picks from the found candidates; file picks from the commit's files.
     */
    candidate, file
}
