/*
 * Remaps a list's selection after its content changes. Before the superclass runs, it records the
 * item ids of the old selection and focus, plus the id at the old selected index. It then finds
 * those ids in the new items using equals and rebuilds the selection, focus and index from them.
 * If none of the old ids is still present, it falls back to the first item, or to nothing when the
 * list is empty.
 */
package bravarix;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * {@link CommitGraphPanel} variant that restores the previous selection, focused item
 * and selected index after the list content changes.
 */
public class SelectionRestorer extends CommitGraphPanel {

    public SelectionRestorer(Composite parent, GraphRenderer renderer) {
        super(parent, renderer);
    }

    @Override
    protected SelectionResult updateSelection(@NotNull List<GraphItem> items, List<GraphItem> markers) {
        // The ids are captured before calling the superclass, because that call may replace the
        // inherited selection state.
        Set<Object> oldIds = new HashSet<>();
        for (GraphItem item : selectedItems) {
          oldIds.add(item.getItem());
        }
        Object oldFocusId = selectedItem != null ? selectedItem.getItem() : null;
        boolean noSelection = selectedIndex == 0 && selectedItems.isEmpty();
        // When the old index is past the end, this falls back to the last item's id.
        Object selectedId = selectedIndex < items.size()
          ? items.get(selectedIndex).getItem()
          : items.size() > 0
              ? items.get(items.size() - 1).getItem()
              : 0;

        // The superclass update still runs, but its result is replaced by the one built below.
        SelectionResult result = super.updateSelection(items, markers);

        Set<GraphItem> updatedSelection = new HashSet<>();
        selectedItem = null;

        if (items.isEmpty()) {
          selectedIndex = 0;
        } else {
          // The new indexes of the old focus and of the old selected id;
          // -1 means not found.
          int oldFocusIndex = -1;
          int selectedIdIndex = -1;
          for (int i = 0; i < items.size(); ++i) {
            GraphItem item = items.get(i);
            Object id = item.getItem();
            if (oldIds.contains(id)) {
              updatedSelection.add(item);
            }
            if (Objects.equals(oldFocusId, id)) {
              selectedItem = item;
              oldFocusIndex = i;
            }
            if (Objects.equals(selectedId, id)) {
              selectedIdIndex = i;
            }
          }
          // When the old focus is gone, the first item takes focus. If no old selected id survives
          // either, that item also becomes the whole selection.
          if (selectedItem == null && items.size() > 0) {
            selectedItem = items.get(0);
          }
          if (selectedItem != null && updatedSelection.isEmpty()) {
            updatedSelection.add(selectedItem);
          }
          // Precedence for the new index is: no previous selection, then the old index's id, then
          // the old focus, then 0. For example, if the id at old index 5 now sits at index 2, the
          // new index is 2. If that id is gone but the old focus is at index 7, the new index is
          // 7.
          if (noSelection) {
            selectedIndex = 0;
          } else if (selectedIdIndex >= 0) {
            selectedIndex = selectedIdIndex;
          } else if (oldFocusIndex >= 0) {
            selectedIndex = oldFocusIndex;
          } else {
            selectedIndex = 0;
          }
          if (selectedIndex >= items.size()) {
            selectedIndex = items.size() - 1;
          }
        }

        // Focus follows the restored item and is null when the list is empty.
        focusedItem = selectedItem;

        result = new SelectionResult(updatedSelection, false);
        return result;
    }

}
