/*
 * Makes a changeable copy of settings whose history depth can be set, and turns it back into a new
 * copy.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/** Changeable settings; build() gives a copy. */
public class SettingsBuilder extends Settings {

    @NotNull
    public static SettingsBuilder from(@NotNull final Settings settings) {
        final SettingsBuilder builder = new SettingsBuilder();
        // Only the history depth is copied, so any other field keeps its default in the copy.
        builder.historyDepth = settings.historyDepth;
        return builder;
    }

    @NotNull
    public Settings build() {
        return from(this);
    }

    public void setHistoryDepth(@NotNull final HistoryDepth historyDepth) {
        this.historyDepth = historyDepth;
    }
}
