package bravarix;

/**
 * Theme colours of text styles.
 */
public final class TextStyles {
    /**
     * Only the key is stored; the theme resolves the colour when drawing.
     */
    public static final ThemeColor WARNING = new ThemeColor("text.warning.foreground");

    private TextStyles() {
    }
}
