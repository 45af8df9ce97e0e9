package bravarix;

/**
 * Jumps to an earlier position picked from the Back menu.
 */
class HistoryJumpAction extends ActionContext {

    final int index;
    final BlamePosition origin;
    final BackAction owner;

    HistoryJumpAction(BackAction owner, String caption, int index, BlamePosition origin) {
        super(caption);

        this.owner = owner;
        this.index = index;
        this.origin = origin;
    }

    @Override
    protected void execute() {
        // Example: back stack A,B,C,D and index 1 moves D, then C, to the front of the forward
        // stack, giving C,D ahead of any existing forward entries and leaving A,B.
        for (int i = owner.history.backStack.size()-1; i > index; i--) {
            owner.history.forwardStack.add(0, owner.history.backStack.removeLast());
        }
        owner.history.navigateTo(origin);
    }
}
