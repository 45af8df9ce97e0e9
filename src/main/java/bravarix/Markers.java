package bravarix;

/**
 * Marks in GUI texts.
 */
public final class Markers {
    /** Ends the text of a menu item or button that opens a dialog. */
    public static final String ELLIPSIS = "...";

    /**
     * Never instantiated. The class only holds constants.
     */
    private Markers() {
    }
}
