package bravarix;

import org.jetbrains.annotations.NotNull;

/** Compare and blame settings of a view. */
public class Settings implements SettingsProvider {

    /**
     * Package-private so SettingsBuilder can copy and change it directly.
     */
    @NotNull
    HistoryDepth historyDepth = HistoryDepth.SHALLOW;

    @NotNull
    public HistoryDepth getHistoryDepth() {
        return historyDepth;
    }

    @Override
    @NotNull
    public Settings getSettings() {
        // A settings object is its own provider.
        return this;
    }

    @NotNull
    public Differ getDiffer(final boolean ignoreWhitespace) {
        // A new differ on every call; nothing is cached.
        return new Differ(ignoreWhitespace);
    }

    /** A number kept in the preferences of the settings directory, such as a dialog's width. */
    public int getInt(@NotNull final String key, final int def) {
        return Preferences.getInt(key, 0, Integer.MAX_VALUE, def);
    }

    public void setInt(@NotNull final String key, final int value) {
        // Stored as decimal text under the key.
        Preferences.setProperty(key, Integer.toString(value));
    }
}
