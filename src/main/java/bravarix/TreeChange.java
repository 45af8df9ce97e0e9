package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable report of one path's change. tree is the B tree, parentTree is the A tree (null for
 * additions), objectId is the path's object id in B, and parentObjectId its id in A or the rename's old blob id. rawPath is kept
 * next to the interned path so the listener has the path's exact bytes.
 */
public final class TreeChange {

    @Nullable
    private final GitObjectId parentTree;
    @Nullable
    private final GitObjectId parentObjectId;
    @NotNull
    private final GitObjectId tree;
    @Nullable
    private final GitObjectId objectId;
    @NotNull
    private final TreePath path;
    private final byte[] rawPath;
    private final FileModeType fileMode;
    @NotNull
    private final ChangeType statusType;
    @Nullable
    private final RenameInfo rename;

    public TreeChange(@Nullable GitObjectId parentTree, @Nullable GitObjectId parentObjectId, @NotNull GitObjectId tree, @Nullable GitObjectId objectId, @NotNull TreePath path, @NotNull byte[] rawPath, FileModeType fileMode, @NotNull ChangeType statusType, @Nullable RenameInfo rename) {
        this.parentTree = parentTree;
        this.parentObjectId = parentObjectId;
        this.tree = tree;
        this.objectId = objectId;
        this.path = path;
        this.rawPath = rawPath;
        this.fileMode = fileMode;
        this.statusType = statusType;
        this.rename = rename;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        sb.append(" '"); sb.append(statusType);
        sb.append(" '"); sb.append(parentTree);
        sb.append(" '"); sb.append(tree);
        return sb.toString();
    }

    @NotNull
    public ChangeType getStatusType() {
        return statusType;
    }

    @NotNull
    public TreePath getPath() {
        return path;
    }

    @Nullable
    public GitObjectId getParentTree() {
        return parentTree;
    }

    @Nullable
    public GitObjectId getParentObjectId() {
        return parentObjectId;
    }

    @NotNull
    public GitObjectId getTree() {
        return tree;
    }

    @Nullable
    public GitObjectId getObjectId() {
        return objectId;
    }

    @Nullable
    public RenameInfo getRename() {
        return rename;
    }
}
