package bravarix;

import org.eclipse.jgit.diff.EditList;
import org.jetbrains.annotations.NotNull;

/** Line edits between two ranges, with the ranges' starts in their whole line lists. */
public final class FileDiff {

    /**
     * Where the A and B ranges begin in their whole line lists.
     */
    final int startA;
    final int startB;
    final EditList edits;

    public FileDiff(final int startA, final int startB, @NotNull final EditList edits) {
        this.startA = startA;
        this.startB = startB;
        this.edits = edits;
    }
}
