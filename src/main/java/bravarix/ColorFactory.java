package bravarix;

/**
 * Colours of the theme.
 */
public final class ColorFactory {
    /** The theme key of the plain text colour. */
    public static final String TEXT_FOREGROUND = "text.foreground";

    private ColorFactory() {
    }
}
