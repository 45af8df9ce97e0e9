package bravarix;

/** Why a changed file was left out of origin detection. */
public enum ErrorKind {
    /**
     * The file was left out as binary, or for too many matches.
     */
    BINARY, TOO_MANY_MATCHES
}
