package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Describes a dockable panel: its id, title, whether the user may hide it, whether it is fixed (no close request) and
 * whether it is the active one.
 */
public final class DockItemInfo {
    private final String id;
    private final boolean hideable;
    private final boolean fixed;
    private final String title;
    /**
     * Kept in registration order; a listener registered twice is notified twice, and unregister
     * removes one entry.
     */
    private final List<DockItemListener> listeners = new ArrayList<>();
    private boolean active;

    public DockItemInfo(@NotNull String id, @NotNull String title, boolean hideable, boolean fixed) {
        this.id = id;
        this.title = title;
        this.hideable = hideable;
        this.fixed = fixed;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHideable() {
        return hideable;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // Listeners are told even when the value did not change.
        this.active = active;
        // Iterates over a copy, so a listener may register or unregister during the notification.
        for (DockItemListener listener : new ArrayList<>(listeners)) {
            listener.onSelectionChanged();
        }
    }

    public void register(@NotNull DockItemListener listener) {
        listeners.add(listener);
    }

    public void unregister(@NotNull DockItemListener listener) {
        listeners.remove(listener);
    }
}
