package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of views, translated by the {@link Translator}.
 */
public class Messages {
    /**
     * The text translated as a label outside any window.
     */
    @NotNull
    public static String translate(@NotNull String text) {
        // With a null window context, the text translates the same in whatever window it is shown.
        return Translator.translate(text, ElementKind.label, null);
    }

    /**
     * The text the mapping holds for the key (looked up as "lbl" and the capitalized key), else
     * the key itself.
     */
    @NotNull
    public String get(@NotNull String key) {
        return Translator.translate(key, key, false, ElementKind.label, null);
    }
}
