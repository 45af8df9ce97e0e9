/*
 * Holds a file path, ref, optional selected line and blame context as one immutable value. equals
 * compares the target (path through RepoPath.pathsEqual, ref and context) together with the line,
 * while isSameTarget compares the target alone.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/** A file at a ref with an optional selected line, under the blame options of its context. */
public final class BlameLocation {

    @Nullable
    private final RepoPath path;
    @Nullable
    private final RepoRef ref;
    @Nullable
    private final Integer line;
    @Nullable
    private final BlameContext context;

    public BlameLocation(@Nullable final RepoPath path, @Nullable final RepoRef ref, @Nullable final Integer line,
                         @Nullable final BlameContext context) {
        this.path = path;
        this.ref = ref;
        this.line = line;
        this.context = context;
    }

    /** True when both locations are equal apart from the line. */
    public static boolean isSameTarget(final BlameLocation a, final BlameLocation b) {
        // Objects.equals counts two null refs, or two null contexts, as equal.
        return RepoPath.pathsEqual(a.path, b.path) && Objects.equals(a.ref, b.ref) && Objects.equals(a.context, b.context);
    }

    @Nullable
    public RepoPath getPath() {
        return path;
    }

    @Nullable
    public RepoRef getRef() {
        return ref;
    }

    @Nullable
    public Integer getLine() {
        return line;
    }

    @Nullable
    public BlameContext getContext() {
        return context;
    }

    @Override
    public boolean equals(final Object obj) {
        // Objects.equals on the line makes two locations with no line equal when their targets
        // match.
        return obj instanceof BlameLocation && isSameTarget(this, (BlameLocation) obj) && Objects.equals(line, ((BlameLocation) obj).line);
    }

    @Override
    public int hashCode() {
        // The path is left out of the hash, so locations differing only in path share a hash code.
        return Objects.hash(ref, line, context);
    }

    @Override
    public String toString() {
        // Null members print as "null".
        return path + ":" + ref + ":" + line;
    }
}
