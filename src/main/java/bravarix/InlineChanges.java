package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changed regions between a parent and a revision, with their inner-line changes. The region
 * starts and ends index the parent's lines, so the ref is the parent's.
 */
public final class InlineChanges {

    private final List<EditRegion> edits;
    private final RepoRef newRef;
    private final RepoRef ref;
    @Nullable
    private final InlineResult result;

    public InlineChanges(@NotNull final List<EditRegion> edits, @NotNull final RepoRef newRef, @NotNull final RepoRef ref,
                         @Nullable final InlineResult result) {
        // The edits list is held as given.
        this.edits = edits;
        this.newRef = newRef;
        this.ref = ref;
        this.result = result;
    }

    @NotNull
    public List<EditRegion> getEdits() {
        return edits;
    }

    @NotNull
    public RepoRef getRef() {
        return ref;
    }

    /** Null when the inner-line diff was postponed. */
    @Nullable
    public InlineResult getResult() {
        return result;
    }
}
