package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A docking manager implementation.
 */
public final class DockManager {

    private static final Logger LOG = LoggerFactory.getLogger("q.dockmanager");

    private Map<Composite, LayoutPath> pathControls;
    private List<LayoutListener> listeners;

    DragTracker dragTracker;

    /**
     * Items by id
     */
    Map<String, DockItem> items;

    /**
     * view根容器
     */
    private DockPanel root;

    private Composite rootComposite;
    /**
     * Notified when the user closes an item
     */
    ItemCloseListener closeListener;

    /**
     * The current layout
     */
    private LayoutNode layout;

    /**
     * The active item (if any)
     */
    String activeId;

    /**
     * Minimal width for visible item
     */
    int minWidth;

    /**
     * Creates the manager and its root panel in the parent. Add the items with {@link #addItem}, then lay them out
     * with {@link #setLayout}.
     */
    public DockManager(@NotNull Composite parent) {
        items = new LinkedHashMap<>();
        listeners = new ArrayList<>();
        pathControls = new HashMap<>();
        root = createPanel(LayoutFactory.create().isVertical(), parent);
        rootComposite = new Composite(root, SWT.NONE);
        rootComposite.setVisible(false);
        dragTracker = new DragTracker(this, root);
    }

    /**
     * @return the root panel holding the laid out items
     */
    @NotNull
    public Control getControl() {
        return root;
    }

    /**
     * Adds an item, whose control and optional aux control (shown above it) the layout shows as one tab.
     */
    public void addItem(@NotNull DockItemInfo info, @NotNull Control control, @Nullable Control auxControl) {
        DockItem item = new DockItem();
        item.info = info;
        item.control = control;
        item.auxControl = auxControl;
        item.manager = this;
        items.put(info.getId(), item);
        item.reparent(rootComposite);
    }

    /**
     * Shows the items by the layout, made by {@link LayoutFactory#create}, which keeps their sizes from now on.
     */
    public void setLayout(@NotNull LayoutNode layout) {
        this.layout = layout;
        this.activeId = null;
        applyLayout(layout);
    }

    public void refresh() {
        if (layout == null) {
            return;
        }
        // Passing null updates the coordinates of every visible child, not just one subtree.
        layoutRecursive(root, null);
    }

    private void setItemPinned(boolean value, String id) {
        DockItem item = Assertions.notNull(items.get(id));
        // Items that aren't hideable stay pinned; only pinning is always allowed.
        if (!value && !item.info.isHideable()) {
            return;
        }
        LayoutLeaf leaf = Assertions.notNull(item.dockable);
        if (leaf.isPinned() == value) {
            return;
        }
        // 同步已修改属性
        refresh();
        leaf.setPinned(value);
        // 刷新最新样式
        relayoutCurrent();
    }

    /**
     * Brings the item to the front of its tab group.
     */
    public void select(@NotNull String itemId) {
        Assertions.notNull(items.get(itemId)).select();
    }

    public void hideFocused() {
        String itemId = getFocusedItemId();
        if (itemId == null) {
            return;
        }
        hideItem(itemId);
    }

    /**
     * Restores the layout if an item is active, otherwise makes the item containing the focus the active one
     */
    public void toggleActive() {
        Display display = root.getDisplay();
        Control focused = display.getFocusControl();
        // An active item takes priority: with one active, this call deactivates regardless of
        // focus.
        if (activeId != null) {
            // Deactivate
            setActive(null);
        } else if (focused != null) {
            String focusedId = findItemId(focused);
            if (focusedId == null) {
                return;
            }
            setActive(focusedId);
        } else {
            return;
        }
        // Rebuilding the layout reparents controls and can drop focus, so the previously focused
        // control gets it back if it survived and is visible.
        if (focused != null) {
            if (!focused.isDisposed() && focused.isVisible()) {
                focused.setFocus();
            }
        }
    }

    void setActive(@Nullable String itemId) {
        if (Objects.equals(this.activeId, itemId)) {
            return;
        }

        if (itemId != null) {
            Assertions.notNull(items.get(itemId));
            // Coordinates are captured from the current layout before it is replaced by the
            // single-item one, so restoring later uses up-to-date sizes.
            refresh();
            this.activeId = itemId;

            // Hide everything else
            LayoutNode newLayout = LayoutFactory.create();
            // The temporary layout holds only this item; the stored layout is left as is so
            // passing null restores it.
            newLayout.addItem(itemId, 0, 0, true);
            applyLayout(newLayout);
        } else {
            this.activeId = null;
            relayoutCurrent();
        }
        // The maximised item looks selected while it is the active one.
        items.values().forEach(item -> item.info.setActive(item.info.getId().equals(itemId)));
    }

    final void hideItem(@NotNull String itemId) {
        // A maximised item is restored first, so the stored layout hides it and shows the others.
        setActive(null);
        setItemPinned(false, itemId);
        root.update();
    }

    @Nullable
    private String getFocusedItemId() {
        Control focus = root.getDisplay().getFocusControl();
        if (focus == null) {
            return null;
        }
        return findItemId(focus);
    }

    private void relayoutCurrent() {
        applyLayout(layout);
    }

    /**
     * Applies the given layout
     *
     * @param layout new layout
     */
    private void applyLayout(@NotNull LayoutNode layout) {
        LOG.debug("layout: " + LayoutFactory.describe(layout));

        // Any drag in progress is stopped first because the controls it tracks are about to be
        // disposed.
        dragTracker.stop();
        layout.accept(new ItemLeafBinder(this));

        // Rebuild controls
        root.setRedraw(false);
        try {
            // Hide all controls
            detachAll();

            // Dispose outstanding controls
            disposeStaleControls();

            // Copy layout
            LayoutNode layoutCopy = LayoutFactory.copy(layout);

            // Clear control paths
            pathControls.clear();

            // Recreate controls
            Map<LayoutItem, DockTabItem> itemControls = new HashMap<>();
            Map<LayoutNode, DockPanel> combinedControlMap = new HashMap<>();
            // The copy's root maps to the existing root panel, so top-level nodes find their
            // parent control.
            combinedControlMap.put(layoutCopy, root);
            // Populate layout, creating SashForms as necessary
            layoutCopy.accept(new LayoutBuilder(this, itemControls, layout, combinedControlMap));

            // Layout all controls
            root.layout(true, true);
        } finally {
            root.setRedraw(true);
        }
        fireLayoutDone();
    }

    /**
     * Associates a composite with a layout path to indicate that the composite is the direct parent of the layout items
     *
     * @param itemId             item id
     * @param composite  composite used to host itemId
     * @param layoutRoot layout root
     */
    final void registerPath(String itemId, Composite composite, LayoutNode layoutRoot) {
        // Iterate backward
        for (LayoutPath path = LayoutFactory.find(itemId, layoutRoot).parent(); path != layoutRoot; ) {
            Assertions.notNull(path);
            Assertions.notNull(composite);
            LayoutPath existing = pathControls.get(composite);
            if (existing == null) {
                pathControls.put(composite, path);
            } else {
                Assertions.isTrue(existing == path);
            }
            path = path.parent();
            composite = composite.getParent();
        }
        // After the walk the composite chain must end at the root panel, proving the control tree
        // mirrors the layout tree.
        Assertions.isTrue(composite == root);
    }

    /**
     * Detach all the items from their parent
     */
    private void detachAll() {
        for (DockItem item : this.items.values()) {
            // Reparent the control
            item.reparent(rootComposite);
        }
    }

    private void disposeStaleControls() {
        // Dispose controls that are no longer referenced
        for (Control c : root.getChildren()) {
            // rootComposite holds the detached items, so it is the one child kept.
            if (c != rootComposite) {
                c.dispose();
            }
        }
    }

    /**
     * Recursively iterates the control hierarchy, laying out the dockables in place
     *
     * @param composite the composite to visit
     * @param old       the only child whose dockables get new coordinates, or null for all children
     */
    private void layoutRecursive(@NotNull DockPanel composite, @Nullable Control old) {
        composite.prepareLayout();

        // Retrieve the size of the composite
        Point size = composite.getSize();

        // Vertical or horizontal?
        boolean horizontal = (composite.getOrientation() & SWT.HORIZONTAL) != 0;
        // The off-axis extent is shared by all children, while slot gives each child's own size
        // along the panel.
        int main = Math.max(0, horizontal ? size.y : size.x);

        // For each child composite, assign and record the coordinates in the main direction
        for (Control control : composite.getChildren()) {
            // Check control visibility
            if (!control.getVisible()) {
                continue;
            }

            if (old == null || control == old) {
                // Update modelView
                Set<LayoutLeaf> dockables = findItemsFor(control);
                if (dockables.size() > 0) {
                    int slot = composite.getSlotSize(control);
                    // Assign common coordinate in off-axis
                    for (LayoutLeaf dockable : dockables) {
                        if (horizontal) {
                            dockable.setX(slot);
                            dockable.setY(main);
                        } else {
                            dockable.setX(main);
                            dockable.setY(slot);
                        }
                    }
                }
            }

            if (control instanceof DockPanel) {
                layoutRecursive((DockPanel) control, old);
            } else if (control instanceof DockTabItem) {
                DockTabItem tabItem = (DockTabItem) control;
                // 更新选中样式
                DockItem item = findItemFor(Assertions.notNull(tabItem.getItem()));
                // Reapplies each tab item's selected entry after the layout pass.
                item.dockable.getItem().setSelected(item.dockable.getId());
            }
        }
    }

    /**
     * @param control placeholder parent
     */
    @NotNull
    private Set findItemsFor(@NotNull Control control) {
        if (!(control instanceof DockTabItem)) {
            return Collections.emptySet();
        }
        DockTabItem placeholder = (DockTabItem) control;
        Set<LayoutLeaf> res = null;
        for (Map.Entry<String, DockItem> itemEntry : this.items.entrySet()) {
            DockItem item = itemEntry.getValue();
            if (item.placeholder == null) {
                continue;
            }

            // Several items can share one tab item, so all their leaves are collected; an empty
            // unmodifiable set is returned when none match.
            if (item.getHost() == placeholder) {
                if (res == null) {
                    res = new HashSet<>();
                }
                res.add(item.dockable);
            }
        }
        return (res != null) ? Collections.unmodifiableSet(res) : Collections.emptySet();
    }

    private DockItem findItemFor(@NotNull DockableItem placeholder) {
        for (Map.Entry<String, DockItem> itemEntry : this.items.entrySet()) {
            DockItem item = itemEntry.getValue();
            if (item.placeholder == null) {
                continue;
            }

            if (item.placeholder == placeholder) {
                return item;
            }
        }
        // Every tab item shown must belong to a known item; reaching here is treated as an error.
        throw new ActionNotFoundException("no dockControl for item " + placeholder.getId());
    }

    DockPanel createPanel(boolean vertical, Composite parent) {
        // A vertical node is parted by vertical sash bars, its children side by side, which SWT
        // expresses as a HORIZONTAL orientation.
        return new DockPanel(parent, (vertical ? SWT.HORIZONTAL : SWT.VERTICAL) | SWT.SMOOTH);
    }

    /**
     * @param point a point of the display
     * @return the shown tab group under the point, or null
     */
    @Nullable
    DockTabItem findTabItem(@NotNull Point point) {
        for (Composite composite : pathControls.keySet()) {
            if (composite instanceof DockTabItem && composite.isVisible()
                    && composite.getDisplay().map(composite.getParent(), null, composite.getBounds()).contains(point)) {
                return (DockTabItem) composite;
            }
        }
        return null;
    }

    /**
     * Moves the item of the tab into the tab group, selected there, and lays out again.
     */
    void moveItem(@NotNull DockableItem tab, @NotNull DockTabItem target) {
        DockItem item = findItemFor(tab);
        LayoutItem to = (LayoutItem) Assertions.notNull(pathControls.get(target));
        refresh();
        item.dockable.moveTo(to);
        to.setSelected(item.info.getId());
        relayoutCurrent();
    }

    final void fireLayoutDone() {
        for (LayoutListener listener : listeners) {
            listener.onLayoutComplete();
        }
    }

    /**
     * Looks up the id of the item that contains the given control
     *
     * @param control item control
     * @return item id
     */
    @Nullable
    private String findItemId(@NotNull Control control) {
        Map<Control, String> controlMap = buildControlMap();

        // Walks up the parent chain so a focused descendant resolves to the item that contains it;
        // null when no ancestor belongs to an item.
        for (Control current = control; current != null; current = current.getParent()) {
            String id = controlMap.get(current);
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    /**
     * Maps the controls of each item to the item's id
     */
    private Map<Control, String> buildControlMap() {
        Map<Control, String> res = new HashMap<>();
        for (Map.Entry<String, DockItem> itemEntry : this.items.entrySet()) {
            String id = itemEntry.getKey();
            DockItem item = itemEntry.getValue();
            res.put(item.control, id);
            if (item.auxControl != null) {
                res.put(item.auxControl, id);
            }
        }
        return res;
    }
}
