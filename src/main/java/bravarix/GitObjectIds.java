package bravarix;

import org.jetbrains.annotations.NotNull;

/** Shows commit ids. */
public final class GitObjectIds {

    private GitObjectIds() {
    }

    /** The abbreviated id, its first 8 hex digits. */
    @NotNull
    public static String format(@NotNull final GitObjectId id) {
        final String s = id.asString();
        // A string of 8 characters or fewer comes back unchanged.
        return s.length() > 8 ? s.substring(0, 8) : s;
    }
}
