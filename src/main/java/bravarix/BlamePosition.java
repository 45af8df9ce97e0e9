package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/** A blame position: the file's repository context and the file at a commit. */
public final class BlamePosition {

    private final RepoContext repository;
    private final RepoRef ref;

    public BlamePosition(@NotNull final RepoContext repository, @NotNull final RepoRef ref) {
        this.repository = repository;
        this.ref = ref;
    }

    @NotNull
    public RepoContext getRepository() {
        return repository;
    }

    @NotNull
    public RepoRef getRef() {
        return ref;
    }

    /**
     * The same file at the same commit of the same repository, whichever blame it is reached through: the view model
     * moves a position into its parent context's blame when that holds the commit.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof BlamePosition && RepoPath.pathsEqual(repository.getPath(), ((BlamePosition) obj).repository.getPath())
               && ref.equals(((BlamePosition) obj).ref);
    }

    /**
     * Hashes the repository path and ref, the same parts that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(repository.getPath().getPath(), ref);
    }

    @Override
    public String toString() {
        return ref + " in " + repository;
    }
}
