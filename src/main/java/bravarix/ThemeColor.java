package bravarix;

/**
 * A text colour given by its theme key; the theme resolves it when the text is drawn.
 */
public record ThemeColor(String key) {
}
