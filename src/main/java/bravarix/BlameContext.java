/*
 * Holds the file, ref and options of a blame request as an immutable value, so two requests made
 * with the same settings compare equal; equals and hashCode cover the same fields except the path.
 */
package bravarix;

import java.nio.charset.Charset;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/** The options a blame was asked for, together with the file and ref it was asked for. */
public final class BlameContext {

    @Nullable
    private final RepoPath path;
    @Nullable
    private final RepoRef ref;
    private final boolean ignoreWhitespace;
    private final boolean fullHistory;
    private final boolean ignoreBlankLines;
    private final boolean ignoreRenames;
    @Nullable
    private final Charset charset;

    public BlameContext(@Nullable final RepoPath path, @Nullable final RepoRef ref, final boolean ignoreWhitespace,
                        final boolean fullHistory, final boolean ignoreBlankLines, final boolean ignoreRenames,
                        @Nullable final Charset charset) {
        this.path = path;
        this.ref = ref;
        this.ignoreWhitespace = ignoreWhitespace;
        this.fullHistory = fullHistory;
        this.ignoreBlankLines = ignoreBlankLines;
        this.ignoreRenames = ignoreRenames;
        this.charset = charset;
    }

    @Override
    public boolean equals(final Object obj) {
        // Also rejects null, since instanceof is false for it.
        if (!(obj instanceof BlameContext)) {
            return false;
        }
        final BlameContext o = (BlameContext) obj;
        // The path goes through RepoPath.pathsEqual rather than equals; the ref and charset go
        // through Objects.equals, so null matches null.
        return RepoPath.pathsEqual(path, o.path) && Objects.equals(ref, o.ref) && ignoreWhitespace == o.ignoreWhitespace &&
               fullHistory == o.fullHistory && ignoreBlankLines == o.ignoreBlankLines && ignoreRenames == o.ignoreRenames &&
               Objects.equals(charset, o.charset);
    }

    @Override
    public int hashCode() {
        // The path is left out, so contexts whose paths pathsEqual accepts still share a hash,
        // whatever their path objects' own hashes are.
        return Objects.hash(ref, ignoreWhitespace, fullHistory, ignoreBlankLines, ignoreRenames, charset);
    }
}
