package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A possible origin of the selected lines: a lines match in a file changed by the origin commit. */
public final class OriginCandidate {

    @Nullable
    private final LinesMatch linesMatch;
    private final FileRef file;

    public OriginCandidate(@Nullable final LinesMatch linesMatch, @NotNull final FileRef file) {
        this.linesMatch = linesMatch;
        this.file = file;
    }

    @Nullable
    public LinesMatch getLinesMatch() {
        return linesMatch;
    }

    @NotNull
    public FileRef getFile() {
        return file;
    }

    @Override
    public String toString() {
        return linesMatch + " in " + file;
    }
}
