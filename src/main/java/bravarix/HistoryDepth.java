package bravarix;

/** How far the blame follows a file's history. */
enum HistoryDepth {
    FULL, SHALLOW
}
