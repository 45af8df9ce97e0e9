/*
 * Immutable bundle of a revision's line infos, its request and its date pattern. create requires
 * all three. empty returns one shared instance with no lines, a null request and a null pattern.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Summary of a blamed revision: its line infos, its request and the date pattern to show it with. */
public final class BlameSummary {

    /**
     * List.of() is unmodifiable, so the shared empty summary cannot gain lines.
     */
    private static final BlameSummary EMPTY = new BlameSummary(List.of(), null, null);

    private final List<BlameLineInfo> lines;
    @Nullable
    private final BlameRequest request;
    @Nullable
    private final String datePattern;

    /**
     * Private, so only empty and create build instances. The list is stored as passed.
     */
    private BlameSummary(final List<BlameLineInfo> lines, @Nullable final BlameRequest request, @Nullable final String datePattern) {
        this.lines = lines;
        this.request = request;
        this.datePattern = datePattern;
    }

    @NotNull
    public static BlameSummary empty() {
        return EMPTY;
    }

    @NotNull
    public static BlameSummary create(@NotNull final List<BlameLineInfo> lines, @NotNull final BlameRequest request,
                                      @NotNull final String datePattern) {
        return new BlameSummary(lines, request, datePattern);
    }
}
