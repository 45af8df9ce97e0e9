package bravarix;

/**
 * Holds drag state.
 */
final class DragState {
}
