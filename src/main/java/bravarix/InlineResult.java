package bravarix;

import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.diff.EditList;
import org.jetbrains.annotations.NotNull;

/**
 * Inner-line changes, one edit list per changed region in region order; offsets count bytes in the
 * region's old and new lines joined by '\n'.
 */
public final class InlineResult {

    private final List<EditList> edits;

    InlineResult(@NotNull final List<EditList> edits) {
        // Callers can't change the list through this view, but changes to the passed list still
        // show through it.
        this.edits = Collections.unmodifiableList(edits);
    }

    @NotNull
    public List<EditList> getEdits() {
        return edits;
    }
}
