package bravarix;

/** How clearly one origin candidate stands out. */
public enum OriginRank {
    /**
     * There are only two ranks and no middle value.
     */
    high, low
}
