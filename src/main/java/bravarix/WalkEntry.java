/*
 * Holds one path's comparison between an A tree and B, collected by DiffTreeWalker before rename
 * detection and read later by reportChange. The parent fields describe the A side, rawMode and
 * objectId2 the B side, and fileMode is B's mode, or A's when B lacks the path.
 */
package bravarix;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WalkEntry extends FileChange {
    final byte[] rawPath;
    final ChangeType statusType;
    final int parentRawMode;
    @Nullable
    final ObjectId parentObjectId;
    final int rawMode;
    @Nullable
    final ObjectId objectId2;
    final FileMode fileMode;

    public WalkEntry(@NotNull String gitPathString, @Nullable ObjectId objectId1, @Nullable DiffEntry.ChangeType delta, byte[] rawPath, ChangeType statusType, int parentRawMode, @Nullable ObjectId parentObjectId, int rawMode, @Nullable ObjectId objectId2, FileMode fileMode) {
        super(gitPathString, objectId1, delta, parentRawMode, rawMode);
        // objectId1 must be null or the very same instance as one side's id.
        Assertions.check(objectId1 == null || objectId1 == objectId2 || objectId1 == parentObjectId);
        this.rawPath = rawPath;
        this.statusType = statusType;
        this.parentRawMode = parentRawMode;
        this.parentObjectId = parentObjectId;
        this.rawMode = rawMode;
        this.objectId2 = objectId2;
        this.fileMode = fileMode;
    }
}
