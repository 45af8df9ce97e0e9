/*
 * Immutable value holding one changed file's path, blob id, JGit change type, and old and new mode
 * bits. RenameDetection reads these to skip submodules and to turn additions and deletions into
 * diff entries for rename detection.
 */
package bravarix;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Minimal description of a changed file, used as input for the rename detection.
 */
public class FileChange {

  private final String path;
  /**
   * Nullable, as the constructor allows; it is handed to FileDiffEntry.add or delete.
   */
  private final ObjectId objectId;
  private final DiffEntry.ChangeType changeType;
  /**
   * Raw mode bits, decoded with FileMode.fromBits to recognise gitlinks on either side.
   */
  private final int oldMode;
  private final int newMode;

  public FileChange(@NotNull final String path,
                    @Nullable final ObjectId objectId,
                    @Nullable final DiffEntry.ChangeType changeType,
                    final int oldMode,
                    final int newMode) {
    this.path = path;
    this.objectId = objectId;
    this.changeType = changeType;
    this.oldMode = oldMode;
    this.newMode = newMode;
  }

  @NotNull
  String getPath() {
    return path;
  }

  @Nullable
  ObjectId getObjectId() {
    return objectId;
  }

  @Nullable
  DiffEntry.ChangeType getChangeType() {
    return changeType;
  }

  int getOldMode() {
    return oldMode;
  }

  int getNewMode() {
    return newMode;
  }
}
