/*
 * Holds rename results keyed by new path and builds a second map keyed by old path at
 * construction, so lookups work in both directions.
 */
package bravarix;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Detected renames, looked up by new or by old path.
 */
public class RenameIndex {
  private static final Logger log = LoggerFactory.getLogger("smartgit.log.rename");

  private final Map byNewPath;
  private final Map byOldPath;

  RenameIndex(final Map byNewPath) {
    this.byNewPath = byNewPath;
    byOldPath = new HashMap<>();
    // When several results share an old path, such as one file copied to two places, the first one
    // seen wins and the rest are only logged. HashMap iteration order decides which one that is.
    for (Object o : byNewPath.values()) {
      RenameInfo info = (RenameInfo)o;
      final TreePath oldPath = info.getOldPath();
      if (byOldPath.containsKey(oldPath)) {
        if (log.isDebugEnabled()) {
          log.debug("Multiple RENAME-entries with the same old path.");
        }
      }
      else {
        byOldPath.put(oldPath, info);
      }
    }
  }

  @Nullable
  public RenameInfo findByNewPath(final TreePath newPath) {
    return (RenameInfo)byNewPath.get(newPath);
  }

  @Nullable
  public RenameInfo findByOldPath(final TreePath oldPath) {
    return (RenameInfo)byOldPath.get(oldPath);
  }
}
