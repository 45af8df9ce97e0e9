/*
 * Immutable link in a chain of repository contexts, made only through of; each context may point
 * to a parent context and the ref it was reached at in that parent. Equality walks the whole
 * chain: two contexts are equal only when their paths match through RepoPath.pathsEqual and their
 * parents, parent refs and own refs are equal in turn. hashCode likewise folds in the parent's
 * hash.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository a blamed file lives in, reached from an optional parent context (e.g. a submodule
 * inside its superproject at the parent's ref).
 */
public final class RepoContext {

    @Nullable
    private final RepoContext parent;
    @Nullable
    private final RepoRef parentRef;
    @NotNull
    private final RepoPath path;
    @Nullable
    private final RepoRef repoRef;

    private RepoContext(@Nullable final RepoContext parent, @Nullable final RepoRef parentRef, @NotNull final RepoPath path,
                        @Nullable final RepoRef repoRef) {
        this.parent = parent;
        this.parentRef = parentRef;
        this.path = path;
        this.repoRef = repoRef;
    }

    @NotNull
    public static RepoContext of(@Nullable final RepoContext parent, @Nullable final RepoRef parentRef, @NotNull final RepoPath path,
                                 @Nullable final RepoRef ref) {
        return new RepoContext(parent, parentRef, path, ref);
    }

    @Nullable
    public RepoContext getParent() {
        return parent;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @Nullable
    public RepoRef getRepoRef() {
        return repoRef;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof RepoContext)) {
            return false;
        }
        final RepoContext other = (RepoContext) obj;
        // RepoPath has no equals of its own.
        return RepoPath.pathsEqual(path, other.path) && Objects.equals(parent, other.parent) &&
               Objects.equals(parentRef, other.parentRef) && Objects.equals(repoRef, other.repoRef);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path.getPath(), parent, parentRef, repoRef);
    }

    @Override
    public String toString() {
        // Shows only this level, e.g. the path followed by " at " and the ref, or the path alone
        // when repoRef is null; the parent chain is left out.
        return path + (repoRef != null ? " at " + repoRef : "");
    }
}
