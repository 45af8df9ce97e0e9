/*
 * Keeps back and forward stacks of blame positions for a view model and owns the Back and Forward
 * actions. A model listener records each previous position as the user moves. goBack, goForward
 * and jumps move entries between the stacks and set the model position themselves, and the
 * navigating counter lets the listener ignore the changes those calls cause.
 */
package bravarix;

import java.util.LinkedList;

public class NavigationHistory {

    private final ViewModel model;
    private final ActionContext backAction;
    private final ActionContext forwardAction;

    final LinkedList<BlamePosition> backStack = new LinkedList<>();
    final LinkedList<BlamePosition> forwardStack = new LinkedList<>();

    /**
     * Nonzero while navigateTo is setting the model position, so the listener does not record that
     * move.
     */
    private int navigating;
    private int lastModelRevision = 0;

    public NavigationHistory(ViewModel model, BlameCache blameCache, DateFormatProvider dateFormatProvider) {

        this.model = model;

        model.getListeners().subscribe(it -> {
            if (navigating > 0)
                return;

            int newModelRevision = model.getPositionVersion();
            // A change in the model's position version empties both stacks before anything is
            // pushed.
            if (newModelRevision != lastModelRevision) {
                backStack.clear();
                forwardStack.clear();
                lastModelRevision = newModelRevision;
            }

            BlamePosition prev = model.getPreviousBlamePosition();
            if (null == prev)
                return;

            pushHistory(prev);

        }, "model-data-changed");

        backAction = new BackAction(this,"Back", blameCache, dateFormatProvider);
        forwardAction = new ForwardAction(this, "Forward");

        updateActions();
    }

    final void goBack() {
        if (backStack.size() < 2)
            return;

        BlamePosition origin = backStack.removeLast();
        // The removed current position goes to the front of the forward stack, so goForward
        // returns to it first.
        forwardStack.add(0, origin);

        navigateTo(backStack.getLast());
    }

    final void goForward() {
        if (forwardStack.size() < 1)
            return;

        BlamePosition origin = forwardStack.removeFirst();
        backStack.add(origin);
        navigateTo(origin);
    }

    public ActionContext getBackAction() {
        return backAction;
    }

    public ActionContext getForwardAction() {
        return forwardAction;
    }

    final void navigateTo(BlamePosition origin) {
        ++navigating;
        try {
            model.setBlamePosition(origin, null, false, false);
        } finally {
            --navigating;
        }
        updateActions();
    }

    private void pushHistory(BlamePosition origin) {
        // Skips a position equal to the last back entry, so repeated notifications for one move
        // push it only once.
        if (backStack.size() > 0 && backStack.get(backStack.size()-1).equals(origin))
            return;

        backStack.add(origin);
        forwardStack.clear();
        updateActions();
    }

    private void updateActions() {
        backAction.updateState();
        forwardAction.updateState();
    }
}
