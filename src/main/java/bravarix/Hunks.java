package bravarix;

import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.jetbrains.annotations.NotNull;

/** The changed lines of a set of file diffs, told line by line. */
public final class Hunks {

    /** Receives a changed line's index in its whole list and its state. */
    public interface LineCallback {
        void update(int index, LineState state);
    }

    private final List<FileDiff> diffs;

    public Hunks(@NotNull final List<FileDiff> diffs) {
        this.diffs = diffs;
    }

    /**
     * Side a is the newer text, side b the older: a line only in a was added, only in b removed,
     * and lines on both sides of an edit were modified. Indexes outside 0..size-1 are skipped.
     */
    public void applyHunks(@NotNull final LineCallback a, @NotNull final LineCallback b, final int sizeA, final int sizeB) {
        for (final FileDiff diff : diffs) {
            for (final Edit edit : diff.edits) {
                // An edit empty on b added lines to a, and one empty on a removed lines from b;
                // otherwise both sides were modified.
                final boolean onlyA = edit.getLengthB() == 0;
                final boolean onlyB = edit.getLengthA() == 0;
                for (int i = diff.startA + edit.getBeginA(); i < diff.startA + edit.getEndA(); i++) {
                    if (i >= 0 && i < sizeA) {
                        a.update(i, onlyA ? LineState.added : LineState.modified);
                    }
                }
                for (int i = diff.startB + edit.getBeginB(); i < diff.startB + edit.getEndB(); i++) {
                    if (i >= 0 && i < sizeB) {
                        b.update(i, onlyB ? LineState.removed : LineState.modified);
                    }
                }
            }
        }
    }
}
