package bravarix;

/**
 * Listener for layout events.
 */
public interface LayoutListener {
    /**
     * Fired when the layout is completed.
     */
    void onLayoutComplete();
}
