/*
 * Fills the context menu from the table view's selected item, delegating to the MenuFiller with
 * that item's repository reference.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class ContextMenuAction extends MenuAction {

    final MenuFiller menuFiller;
    final BlameController owner;

    ContextMenuAction(BlameController owner, MenuFiller menuFiller) {
        this.owner = owner;
        this.menuFiller = menuFiller;
    }

    @Override
    protected void populateMenu(@NotNull MenuBuilder menu) {
        Object item = owner.tableView.getSelectedItem();
        // Any other selection, including none, leaves the menu empty.
        if (item instanceof RepoItem) {
            RepoItem repoItem = (RepoItem) item;
            menuFiller.fillMenu(menu, repoItem.getRepoRef());
        }
    }
}
