/*
 * Contract for objects exposing a non-null file system path, which RepoPath.pathsEqual compares.
 */
package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface PathProvider
{
	@NotNull
	Path getPath();
}
