/*
 * A callback that takes a node, an index and a count, and returns a boolean.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface NodeVisitor {
  boolean consume(@NotNull CommitParents node, int index, int count);
}
