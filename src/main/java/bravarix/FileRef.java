package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file changed in a commit: the file at the commit, at the parent (null when added), how it
 * changed, and the changed regions (null when added or removed).
 */
public final class FileRef {

    private final RepoRef ref;
    /**
     * Null for an added file.
     */
    @Nullable
    private final RepoRef previous;
    private final ChangeKind changeType;
    /**
     * Null when the file was added or removed.
     */
    @Nullable
    private final InlineChanges inlineChanges;
    private final boolean binary;

    public FileRef(@NotNull final RepoRef ref, @Nullable final RepoRef previous, @NotNull final ChangeKind changeType,
                   @Nullable final InlineChanges inlineChanges, final boolean binary) {
        this.ref = ref;
        this.previous = previous;
        this.changeType = changeType;
        this.inlineChanges = inlineChanges;
        this.binary = binary;
    }

    /**
     * Never null, removed files included.
     */
    @NotNull
    public RepoRef getRef() {
        return ref;
    }

    @NotNull
    public TreePath getResource() {
        return ref.getPath();
    }

    @Nullable
    public RepoRef getPrevious() {
        return previous;
    }

    @NotNull
    public ChangeKind getChangeType() {
        return changeType;
    }

    @Nullable
    public InlineChanges getInlineChanges() {
        return inlineChanges;
    }

    public boolean isBinary() {
        return binary;
    }

    @Override
    public String toString() {
        // The change kind, then the file at the commit.
        return changeType + " " + ref;
    }
}
