package bravarix;

/**
 * A line of detail text about a row of a history view.
 */
public final class Detail {
}
