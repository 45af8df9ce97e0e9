package bravarix;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Diffs two lists of lines (each ending in "\n") with JGit. */
public final class Differ {

    private final boolean ignoreWhitespace;

    public Differ(final boolean ignoreWhitespace) {
        this.ignoreWhitespace = ignoreWhitespace;
    }

    /** The edits in line indexes of a and b; null for equal lines when nullIfEqual. */
    @Nullable
    public EditList diff(@NotNull final List<String> a, @NotNull final List<String> b, final boolean nullIfEqual,
                         @NotNull final DiffAlgorithm algorithm) throws DiffException {
        try {
            final EditList edits = new HistogramDiff().diff(
                    ignoreWhitespace ? RawTextComparator.WS_IGNORE_ALL : RawTextComparator.DEFAULT, text(a), text(b));
            return nullIfEqual && edits.isEmpty() ? null : edits;
        } catch (RuntimeException e) {
            throw new DiffException(e);
        }
    }

    private static RawText text(final List<String> lines) {
        // Lines are joined without separators, so each must already end in "\n" for RawText to
        // split them. ISO_8859_1 gives one byte per char up to 255.
        return new RawText(String.join("", lines).getBytes(StandardCharsets.ISO_8859_1));
    }
}
