package bravarix;

import org.jetbrains.annotations.Nullable;

/** Null-safe comparison; null sorts before any value. */
public final class Compare {

    private Compare() {
    }

    public static <T extends Comparable<? super T>> int compare(@Nullable final T a, @Nullable final T b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        return a.compareTo(b);
    }
}
