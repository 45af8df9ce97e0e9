/*
 * One traced path in a commit: its segments, the id and mode for each segment, an inclusion flag
 * and the matching entry in a parent.
 */
package bravarix;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Nullable;

class PathEntry {
  final String[] path;

  ObjectId[] objectIds;

  FileMode[] fileModes;

  Boolean included;

  @Nullable
  PathEntry counterpart;

  public PathEntry(String[] path) {
    this.path = path;
  }
}
