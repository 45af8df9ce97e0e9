/*
 * Exposes NavigationHistory's forward step as an action, enabled while the forward stack holds at
 * least one position.
 */
package bravarix;

class ForwardAction extends ActionContext {

    final NavigationHistory history;

    ForwardAction(NavigationHistory history, String caption) {
        super(caption);
        this.history = history;
    }

    @Override
    protected boolean isEnabled() {
        return history.forwardStack.size() >= 1;
    }

    @Override
    protected void execute() {
        history.goForward();
    }
}
