package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A possible origin of the selected lines: a lines match in a file changed by the origin commit,
 * or the reason the file could not be searched.
 */
public final class OriginCandidate {

    private final FileRef file;
    @Nullable
    private final LinesMatch linesMatch;
    @Nullable
    private final OriginError error;

    /**
     * Both nullable parts are stored as given, with no check between them.
     */
    public OriginCandidate(@NotNull final FileRef file, @Nullable final LinesMatch linesMatch, @Nullable final OriginError error) {
        this.file = file;
        this.linesMatch = linesMatch;
        this.error = error;
    }

    @NotNull
    public FileRef getFile() {
        return file;
    }

    @Nullable
    public LinesMatch getLinesMatch() {
        return linesMatch;
    }

    @Nullable
    public OriginError getError() {
        return error;
    }

    @Override
    public String toString() {
        // The error is printed in preference to the match. With neither set, "null in" and the
        // file are printed.
        return (error != null ? error : linesMatch) + " in " + file;
    }
}
