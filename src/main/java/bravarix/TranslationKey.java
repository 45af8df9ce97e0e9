package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A text's key in the mapping, and its id: the key with the quoted text escaped as it is stored.
 */
final class TranslationKey {
    @NotNull
    final String key;
    @NotNull
    final String id;

    TranslationKey(@NotNull String key, @NotNull String id) {
        this.key = key;
        this.id = id;
    }

    @Override
    public String toString() {
        // Only the key shows, so string use never includes the escaped id.
        return key;
    }
}
