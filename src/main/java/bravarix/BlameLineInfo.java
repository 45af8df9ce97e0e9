package bravarix;

import org.jetbrains.annotations.Nullable;

/** What the blame view shows for one line: its blame line, grouping and origin-match marks. */
public final class BlameLineInfo implements LineStateUpdater, Unbindable {

    @Nullable
    private final BlameLine blameLine;
    @Nullable
    private final Revision revision;
    private final boolean firstLine;
    private final boolean evenState;
    private final int group;
    private final BlameRequest request;
    private final boolean oldContent;
    private final boolean changedInRevision;
    private final boolean changeStart;
    private final boolean changeEnd;
    @Nullable
    private OriginKind matchType;
    private boolean matchMiddle;
    private boolean matchStart;
    private boolean matchEnd;
    @Nullable
    private LineState diffState;

    /**
     * Everything but the match marks and diff state is fixed at construction.
     */
    public BlameLineInfo(@Nullable final BlameLine blameLine, @Nullable final Revision revision, final boolean firstLine,
                         final boolean evenState, final int group, final BlameRequest request, final boolean oldContent,
                         final boolean changedInRevision, final boolean changeStart, final boolean changeEnd) {
        this.blameLine = blameLine;
        this.revision = revision;
        this.firstLine = firstLine;
        this.evenState = evenState;
        this.group = group;
        this.request = request;
        this.oldContent = oldContent;
        this.changedInRevision = changedInRevision;
        this.changeStart = changeStart;
        this.changeEnd = changeEnd;
    }

    /** Null until the blame is validated. */
    @Nullable
    public BlameLine getBlameLine() {
        return blameLine;
    }

    /**
     * Start, middle and end mark the line's place within a run of lines matching the chosen
     * origin; a null type clears the match.
     */
    public void setMatch(@Nullable final OriginKind matchType, final boolean middle, final boolean start, final boolean end) {
        this.matchType = matchType;
        this.matchMiddle = middle;
        this.matchStart = start;
        this.matchEnd = end;
    }

    @Nullable
    public OriginKind getMatchType() {
        return matchType;
    }

    /** The commit that last changed the line. */
    @Nullable
    public Revision getRevision() {
        return revision;
    }

    /** Whether the line was changed in the shown revision itself. */
    public boolean isChangedInRevision() {
        return changedInRevision;
    }

    /** The line's state against the chosen origin's lines, null when it matches or none is chosen. */
    @Nullable
    public LineState getDiffState() {
        return diffState;
    }

    /**
     * Called when the diff against the chosen origin changes; a null state means the line matches.
     */
    @Override
    public void update(final LineState state) {
        diffState = state;
    }

    /**
     * Clearing the state leaves the line shown as matching until update is called again.
     */
    @Override
    public void detach(final Object owner) {
        diffState = null;
    }
}
