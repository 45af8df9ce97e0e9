/*
 * Receives scan results; returning false from either method stops the scan.
 */
package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface PathAcceptor {
	boolean acceptPaths(@NotNull final Set<CommitInfo> paths);
	boolean acceptNode(@NotNull final Revision node);
}
