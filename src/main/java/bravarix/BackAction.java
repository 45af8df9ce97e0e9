/*
 * Provides the Back navigation action. It steps the shared NavigationHistory back one position,
 * and it builds a drop-down of earlier positions, each labelled from cached blame data and opening
 * a HistoryJumpAction.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

class BackAction extends ActionContext {

    final BlameCache blameCache;
    final DateFormatProvider dateFormatProvider;
    final NavigationHistory history;

    BackAction(NavigationHistory history, String caption, BlameCache blameCache, DateFormatProvider dateFormatProvider) {
        super(caption);
        this.history = history;
        this.blameCache = blameCache;
        this.dateFormatProvider = dateFormatProvider;
    }

    @Override
    protected boolean isEnabled() {
        // The last back-stack entry is the current position, so going back needs at least one more
        // entry below it.
        return history.backStack.size() >= 2;
    }

    @Override
    protected void execute() {
        history.goBack();
    }

    @Override
    public @Nullable MenuContributor buildMenu() {


        return menu -> {

            // Caps the menu at 20 positions; count is decremented before the blame lookups, so
            // entries skipped for missing blame data still use up the budget.
            int count = 20;
            // Starts at size-2 to leave out the current position and walks toward older entries,
            // passing the stack index i on so the jump can unwind to it.
            for (int i = history.backStack.size()-2; i >= 0; i--) {
                if (--count < 0)
                    break;

                BlamePosition origin = history.backStack.get(i);
                SelectionResult selection = blameCache.getResult(origin.getRepository());
                BlameState blame = selection != null ? (BlameState) selection.getFirst() : null;
                if (null == blame)
                    continue;

                BlameRevision line = blame.findRevision(origin.getRef());
                if (null == line)
                    continue;

                Revision revision = line.getRequest().getRevision();

                StringBuilder sb = new StringBuilder();
                // Example label shape: formatted date, author in parentheses, then the commit
                // message cut to at most 100 characters.
                sb.append(dateFormatProvider.getFormats().getDateFormat().format(revision.getDate()));
                sb.append(" (");
                sb.append(revision.getAuthorName());
                sb.append(") ");
                sb.append(Strings.truncate(revision.getMessage(), 100));

                menu.addAction(new HistoryJumpAction(this, sb.toString(), i, origin));
            }
        };
    }
}
