package bravarix;

/** Kind of lines match marked on an origin line. */
public enum MatchKind {
    /**
     * The names are lower case, and name() and valueOf() use them as written.
     */
    similarity, inPlace, creation
}
