/*
 * Keeps a revision's lines beside its parent's, the inline changes between the two and the request
 * each side was read for; fields are set once, and each getter returns its reference as passed,
 * lists included, so a change to a list shows through every holder.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The lines of a revision and of its parent, with the changes between them. */
public final class BlameContent {

    /**
     * Any of these may be null, and the constructor accepts any mix of nulls.
     */
    @Nullable
    private final List<TextLine> parentLines;
    @Nullable
    private final List<TextLine> lines;
    @Nullable
    private final InlineChanges inlineChanges;
    @Nullable
    private final BlameRequest parentRequest;
    @Nullable
    private final BlameRequest request;

    public BlameContent(@Nullable final List<TextLine> parentLines, @Nullable final List<TextLine> lines,
                        @Nullable final InlineChanges inlineChanges, @Nullable final BlameRequest parentRequest,
                        @Nullable final BlameRequest request) {
        this.parentLines = parentLines;
        this.lines = lines;
        this.inlineChanges = inlineChanges;
        this.parentRequest = parentRequest;
        this.request = request;
    }

    @Nullable
    public List<TextLine> getParentLines() {
        return parentLines;
    }

    @Nullable
    public List<TextLine> getLines() {
        return lines;
    }

    @Nullable
    public InlineChanges getInlineChanges() {
        return inlineChanges;
    }

    @Nullable
    public BlameRequest getParentRequest() {
        return parentRequest;
    }

    @Nullable
    public BlameRequest getRequest() {
        return request;
    }
}
