package bravarix;

import com.miratra.q.gui.theme.ControlThemes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Contains widgets and other data for a dockable item.
 */
final class DockItem {
    DockItemInfo info;
    Control control;
    Control auxControl;

    protected LayoutLeaf dockable;
    private DockTabItem host;
    DockableItem placeholder;
    DockManager manager;

    @Override
    public String toString() {
        return info.getId();
    }

    /**
     * Reparents this item's controls
     *
     * @param parent new parent
     */
    protected void reparent(Composite parent) {
        // setParent is skipped when the parent already matches, avoiding needless reparenting.
        if (control.getParent() != parent) {
            control.setParent(parent);
        }
        if (auxControl != null && auxControl.getParent() != parent) {
            auxControl.setParent(parent);
        }
        // Clearing host allows the next attachTo to pass its assertion.
        placeholder = null;
        host = null;
    }

    /**
     * Shows this item in its tab group, if it is laid out.
     */
    void select() {
        if (host != null && placeholder != null) {
            host.select(placeholder);
            dockable.getItem().setSelected(dockable.getId());
        }
    }

    /**
     * Attaches this item to the given folder item
     *
     * @param item   folder item
     * @param active whether this item is the active item
     */
    protected void attachTo(@NotNull DockTabItem item, boolean active) {
        // An item may be attached once per layout; reparent or disposal of the host must clear
        // host first.
        Assertions.isTrue(host == null);
        this.host = item;

        // Reparent
        control.setParent(item);
        if (auxControl != null) {
            auxControl.setParent(item);
        }

        placeholder = item.createPlaceholder(info.getTitle(), control, auxControl, !info.isFixed(), info.isHideable());
        if (active) {
            item.select(placeholder);
        }

        // Handle selection, maximizing and closing of the placeholder
        Listener listener = event -> {
            // Several items share one tab item and its listeners, so each handler only reacts to
            // events for its own placeholder.
            if (event.data != placeholder) {
                return;
            }
            if (event.type == SWT.Selection) {
                item.select(placeholder);
                dockable.getItem().setSelected(dockable.getId());
                manager.fireLayoutDone();
            } else if (event.type == SWT.DefaultSelection) {
                // 双击查看整个panel
                manager.setActive(manager.activeId != null ? null : info.getId());
            } else if (event.type == SWT.Close) {
                // Fixed items ignore close requests, matching the closeable flag passed to the
                // placeholder.
                if (!info.isHideable()) {
                    return;
                }
                manager.hideItem(info.getId());
                if (manager.closeListener != null) {
                    manager.closeListener.onClose(info);
                }
            }
        };
        item.addListener(SWT.Selection, listener);
        item.addListener(SWT.Close, listener);
        item.addListener(SWT.DefaultSelection, listener);

        // Register as listener to info
        DockItemListener callback = new DockItemCallbacks(this);
        // Both callbacks run once immediately so the title and selected look match the current
        // info before later changes arrive.
        callback.onTitleChanged();
        callback.onSelectionChanged();
        info.register(callback);

        // Unregister upon disposal.
        item.addListener(SWT.Dispose, event -> {
            info.unregister(callback);
            // Only when this tab still hosts the item: it may be attached to a newer tab by now.
            if (host == item) {
                placeholder = null;
                host = null;
            }
        });
    }

    /**
     * @return 当前DockItem的父容器
     */
    @NotNull
    protected Control getHost() {
        return host;
    }

    /**
     * Updates the selected look of the host
     */
    final void updateSelection() {
        // Several items share the host, which looks active while any of them is.
        boolean active = manager.items.values().stream().anyMatch(item -> item.host == host && item.info.isActive());
        host.setSelected(active);
        ControlThemes.apply(active ? "selected" : null, host);
    }
}
