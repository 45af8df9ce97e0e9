package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

// Represents the directories used by a Repository instance.

class RepositoryPaths {
    final Path adminPath;
    final Path workTreePath;

    protected RepositoryPaths(@Nullable Path adminPath, @Nullable Path workTreePath) {
        this.adminPath = adminPath;
        this.workTreePath = workTreePath;
    }
}
