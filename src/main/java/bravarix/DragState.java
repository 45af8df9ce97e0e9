package bravarix;

/**
 * Holds drag state: the tab group the drag started in, whether the mouse moved far enough to drag, and the tab group
 * under the mouse.
 */
final class DragState {
    /** How far the mouse moves, in pixels, before a press becomes a drag. */
    static final int THRESHOLD = 8;

    final DockTabItem source;
    boolean started;
    DockTabItem target;

    DragState(DockTabItem source) {
        this.source = source;
    }
}
