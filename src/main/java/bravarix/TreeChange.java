package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable report of one path's change. tree is the B tree, parentTree is the A tree (null for
 * additions), and secondParentTree is the rename source tree when rename is set. rawPath is kept
 * next to the interned path so the listener has the path's exact bytes.
 */
public final class TreeChange {

    @Nullable
    private final GitObjectId parentTree;
    @Nullable
    private final GitObjectId secondParentTree;
    @NotNull
    private final GitObjectId tree;
    @Nullable
    private final GitObjectId otherTree;
    @NotNull
    private final TreePath path;
    private final byte[] rawPath;
    private final FileModeType fileMode;
    @NotNull
    private final ChangeType statusType;
    @Nullable
    private final RenameInfo rename;

    public TreeChange(@Nullable GitObjectId parentTree, @Nullable GitObjectId secondParentTree, @NotNull GitObjectId tree, @Nullable GitObjectId otherTree, @NotNull TreePath path, @NotNull byte[] rawPath, FileModeType fileMode, @NotNull ChangeType statusType, @Nullable RenameInfo rename) {
        this.parentTree = parentTree;
        this.secondParentTree = secondParentTree;
        this.tree = tree;
        this.otherTree = otherTree;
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
    public GitObjectId getSecondParentTree() {
        return secondParentTree;
    }

    @NotNull
    public GitObjectId getTree() {
        return tree;
    }

    @Nullable
    public GitObjectId getOtherTree() {
        return otherTree;
    }

    @Nullable
    public RenameInfo getRename() {
        return rename;
    }
}
