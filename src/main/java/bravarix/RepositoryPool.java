package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Each open must be paired with exactly one release. Until then, other openers of the same path
 * block.
 */
public interface RepositoryPool {
    /**
     * Retrieves a repository for a given path. The repository will remain
     * available until it is returned to this pool.
     */
    @NotNull
    GitRepository open(@NotNull Path p);

    /**
     * Releases a repository back to the pool.
     */
    void release(@NotNull GitRepository r);
}
