/*
 * Builds the widget tree for a copied layout. Nodes become DockPanels and items become
 * DockTabItems inside their parent's panel, and each leaf attaches its DockItem to its tab item.
 * Parents must be visited before their children, because each visit looks up its parent's control
 * in the maps, which start with the copy's root mapped to the root panel.
 */
package bravarix;

import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class LayoutBuilder implements LayoutVisitor {
    final DockManager owner;
    final Map<LayoutItem, DockTabItem> itemControls;
    final LayoutNode layoutNode;
    final Map<LayoutNode, DockPanel> pathControls;

    LayoutBuilder(DockManager owner, Map<LayoutItem, DockTabItem> itemControls, LayoutNode layoutNode, Map<LayoutNode, DockPanel> pathControls) {
        this.owner = owner;
        this.itemControls = itemControls;
        this.layoutNode = layoutNode;
        this.pathControls = pathControls;
    }

    @Override
    public void visitLeaf(@NotNull LayoutLeaf dockable) {
        LayoutItem item = dockable.getItem();
        DockTabItem control = itemControls.get(item);
        DockItem dockControl = owner.items.get(dockable.getId());
        // The item shows in front when its leaf id equals the item's selected id.
        dockControl.attachTo(control, Objects.equals(dockable.getId(), item.getSelectedId()));
        // Paths are looked up in the stored layout, not the copy, so the manager's
        // composite-to-path map points into the layout that later moves change.
        owner.registerPath(dockable.getId(), control, layoutNode);
    }

    @Override
    public void visitNode(@NotNull LayoutNode node) {
        LayoutNode parent = node.getParent();
        DockPanel parentControl = pathControls.get(parent);
        DockPanel control = owner.createPanel(node.isVertical(), parentControl);
        pathControls.put(node, control);
        // Size in parent direction
        int size = node.getSize(parent.isVertical());
        parentControl.add(control, size);
    }

    @Override
    public void visitItem(@NotNull LayoutItem item) {
        LayoutNode parent = item.getParent();
        DockPanel parentControl = pathControls.get(parent);
        DockTabItem control = new DockTabItem(parentControl);
        if (owner.minWidth > 0) {
            control.setMinWidth(owner.minWidth);
        }
        this.itemControls.put(item, control);
        // Size in parent direction
        int size = item.getSize(parent.isVertical());
        parentControl.add(control, size);

        // Enable dragging of the new folder's items
        owner.dragTracker.hookListeners(control);
    }
}
