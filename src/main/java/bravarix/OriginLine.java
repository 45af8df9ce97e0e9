package bravarix;

import org.jetbrains.annotations.Nullable;

/** Marks on one line of the origin file: its inline-change states and the lines match it belongs to. */
public final class OriginLine implements LineStateUpdater, Unbindable {

    private final int index;
    private LineState stateOne;
    private LineState stateTwo;
    private LineState stateThree;
    private boolean stateFlag;
    private boolean flagOne;
    private boolean flagTwo;
    private MatchKind matchOne;
    private MatchKind matchTwo;
    private MatchKind matchThree;
    private boolean flagThree;
    private boolean flagFour;
    private boolean flagFive;
    @Nullable
    private LineState diffState;

    public OriginLine(final int index) {
        this.index = index;
    }

    public void setStates(final LineState one, final LineState two, final LineState three, final boolean stateFlag,
                          final boolean flagOne, final boolean flagTwo) {
        this.stateOne = one;
        this.stateTwo = two;
        this.stateThree = three;
        this.stateFlag = stateFlag;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    public void setMatches(final MatchKind one, final MatchKind two, final MatchKind three, final boolean flagThree,
                           final boolean flagFour, final boolean flagFive) {
        this.matchOne = one;
        this.matchTwo = two;
        this.matchThree = three;
        this.flagThree = flagThree;
        this.flagFour = flagFour;
        this.flagFive = flagFive;
    }

    public int getIndex() {
        return index;
    }

    public LineState getStateOne() {
        return stateOne;
    }

    public LineState getStateTwo() {
        return stateTwo;
    }

    public LineState getStateThree() {
        return stateThree;
    }

    public boolean isFlagOne() {
        return flagOne;
    }

    public boolean isFlagTwo() {
        return flagTwo;
    }

    public MatchKind getMatchOne() {
        return matchOne;
    }

    public MatchKind getMatchTwo() {
        return matchTwo;
    }

    public MatchKind getMatchThree() {
        return matchThree;
    }

    public boolean isFlagThree() {
        return flagThree;
    }

    public boolean isFlagFour() {
        return flagFour;
    }

    public boolean isFlagFive() {
        return flagFive;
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
        return "OriginLine " + index;
    }
}
