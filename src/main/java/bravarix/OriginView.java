/*
 * Holds the origin file shown next to the blame: the request, contents id and per-line marks given
 * at construction. The lines match starts null and can be set or cleared later.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The origin file shown beside the blame: its request, contents id, line marks and lines match. */
public final class OriginView {

    private final BlameRequest request;
    private final GitObjectId fileContents;
    /**
     * Kept and returned exactly as passed, so changes the caller makes to the list show through.
     */
    private final List<OriginLine> lines;
    @Nullable
    private LinesMatch linesMatch;

    public OriginView(@NotNull final BlameRequest request, @NotNull final GitObjectId fileContents, @NotNull final List<OriginLine> lines) {
        this.request = request;
        this.fileContents = fileContents;
        this.lines = lines;
    }

    @NotNull
    public BlameRequest getRequest() {
        return request;
    }

    @NotNull
    public List<OriginLine> getLines() {
        return lines;
    }

    @Nullable
    public LinesMatch getLinesMatch() {
        return linesMatch;
    }

    public void setLinesMatch(@Nullable final LinesMatch linesMatch) {
        this.linesMatch = linesMatch;
    }
}
