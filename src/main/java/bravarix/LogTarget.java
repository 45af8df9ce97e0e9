/*
 * Holds the file path, commit id and blame context that pick what the log view shows. Any of the
 * three may be null; equality compares all three, while the hash uses only two of them.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/** The file and commit the log view shows, under the blame options of its context. */
public final class LogTarget {

    @Nullable
    private final RepoPath path;
    @Nullable
    private final GitObjectId ref;
    @Nullable
    private final BlameContext context;

    public LogTarget(@Nullable final RepoPath path, @Nullable final GitObjectId ref, @Nullable final BlameContext context) {
        this.path = path;
        this.ref = ref;
        this.context = context;
    }

    @Nullable
    public RepoPath getPath() {
        return path;
    }

    @Nullable
    public GitObjectId getRef() {
        return ref;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof LogTarget)) {
            return false;
        }
        final LogTarget o = (LogTarget) obj;
        return RepoPath.pathsEqual(path, o.path) && Objects.equals(ref, o.ref) && Objects.equals(context, o.context);
    }

    @Override
    public int hashCode() {
        // Leaves the path out, so two paths that RepoPath.pathsEqual counts as equal can never
        // give equal targets different hashes.
        return Objects.hash(ref, context);
    }

    @Override
    public String toString() {
        return path + "@" + ref;
    }
}
