package bravarix;

/**
 * A tooltip a TextRenderer shows for an item; the renderers here show none.
 */
public final class Tooltip {
}
