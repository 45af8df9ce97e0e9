package bravarix;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lookup into a NodeCache, keyed by the id converted through ShaUtil.
 */
public class NodeCacheView {
  private final NodeCache cache;

  NodeCacheView(NodeCache cache) {
    this.cache = cache;
  }

  /**
   * Returns null when the cache holds no node for the id.
   */
  @Nullable
  public CommitParents find(@NotNull AnyObjectId objectId) {
    return this.cache.findNode(ShaUtil.fromAnyObjectId(objectId));
  }

  /**
   * Unlike find, a missing node raises UserException naming the id.
   */
  @NotNull
  @SneakyThrows
  public CommitParents get(@NotNull AnyObjectId objectId) {
    CommitParents result = find(objectId);
    if (result == null)
      throw new UserException("Node '" + objectId.name() + "' not found in node-cache");
    return result;
  }

  /**
   * Hands each parent of the node to the visitor (with its position and the parent count) until
   * the visitor returns false.
   */
  public void walk(@NotNull CommitParents node, @NotNull NodeVisitor visitor) {
    node.forEachParent(visitor);
  }
}
