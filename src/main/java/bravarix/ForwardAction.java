package bravarix;

class ForwardAction extends ActionContext {

    final NavigationHistory remotes;

    ForwardAction(NavigationHistory remotes, String caption) {
        super(caption);
        this.remotes = remotes;
    }

    @Override
    protected boolean isEnabled() {
        // Enabled while any forward entry exists.
        return remotes.forwardStack.size() >= 1;
    }

    @Override
    protected void execute() {
        remotes.goForward();
    }
}
