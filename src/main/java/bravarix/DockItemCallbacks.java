/*
 * Forwards an item info's title and selection changes to its DockItem, updating the placeholder
 * title and the host's selected look.
 */
package bravarix;

class DockItemCallbacks implements DockItemListener {
    final DockItem item;

    DockItemCallbacks(DockItem item) {
        this.item = item;
    }

    @Override
    public void onTitleChanged() {
        item.placeholder.setTitle(item.info.getTitle());
    }

    @Override
    public void onSelectionChanged() {
        item.updateSelection();
    }
}
