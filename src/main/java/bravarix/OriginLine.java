/*
 * Keeps two groups of marks for one line of the origin file, each set wholesale by its own setter:
 * the edit states from setStates and the match marks from setMatches. Each group holds the line's
 * own value, the values at its upper and lower boundary, and start/end flags. A separate diff
 * state arrives through update and is dropped by detach, apart from both groups. Until the setters
 * run, the states and match kinds are null and the flags false.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

/** Marks on one line of the origin file: its inline-change states and the lines match it belongs to. */
public final class OriginLine implements LineStateUpdater, Unbindable {

    private final int index;
    private LineState editState;
    private LineState boundaryAboveState;
    private LineState boundaryBelowState;
    private boolean stateFlag;
    private boolean editStart;
    private boolean editEnd;
    private MatchKind matchKind;
    private MatchKind boundaryAboveMatch;
    private MatchKind boundaryBelowMatch;
    private boolean matchMiddle;
    private boolean matchStart;
    private boolean matchEnd;
    @Nullable
    private LineState diffState;

    public OriginLine(final int index) {
        this.index = index;
    }

    /**
     * Replaces all six edit marks at once and keeps no old value, so a caller changing one mark
     * must pass the other five again.
     */
    public void setStates(final LineState editState, final LineState boundaryAboveState, final LineState boundaryBelowState, final boolean stateFlag,
                          final boolean editStart, final boolean editEnd) {
        this.editState = editState;
        this.boundaryAboveState = boundaryAboveState;
        this.boundaryBelowState = boundaryBelowState;
        this.stateFlag = stateFlag;
        this.editStart = editStart;
        this.editEnd = editEnd;
    }

    public void setMatches(final MatchKind matchKind, final MatchKind boundaryAboveMatch, final MatchKind boundaryBelowMatch, final boolean matchMiddle,
                           final boolean matchStart, final boolean matchEnd) {
        this.matchKind = matchKind;
        this.boundaryAboveMatch = boundaryAboveMatch;
        this.boundaryBelowMatch = boundaryBelowMatch;
        this.matchMiddle = matchMiddle;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
    }

    public int getIndex() {
        return index;
    }

    public LineState getEditState() {
        return editState;
    }

    public LineState getBoundaryAboveState() {
        return boundaryAboveState;
    }

    public LineState getBoundaryBelowState() {
        return boundaryBelowState;
    }

    public boolean isEditStart() {
        return editStart;
    }

    public boolean isEditEnd() {
        return editEnd;
    }

    public MatchKind getMatchKind() {
        return matchKind;
    }

    public MatchKind getBoundaryAboveMatch() {
        return boundaryAboveMatch;
    }

    public MatchKind getBoundaryBelowMatch() {
        return boundaryBelowMatch;
    }

    public boolean isMatchMiddle() {
        return matchMiddle;
    }

    public boolean isMatchStart() {
        return matchStart;
    }

    public boolean isMatchEnd() {
        return matchEnd;
    }

    @Override
    public void update(final LineState state) {
        diffState = state;
    }

    @Override
    public void detach(final Object owner) {
        diffState = null;
    }

    @Override
    public String toString() {
        // Only the index appears in the text, not any of the marks.
        return "OriginLine " + index;
    }
}
