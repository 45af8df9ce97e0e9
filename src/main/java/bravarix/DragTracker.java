/*
 * Turns a press, move and release on a tab group into moving its selected tab into another tab
 * group. A press records the tab, the start point and a DragState, and registers the listener with
 * the display through ListenerUtil. Moves past a threshold pick the tab group under the mouse,
 * shown by a feedback box and a cursor, and a release asks the manager to move the tab. stop
 * resets all of this and is also called by the manager before every relayout.
 */
package bravarix;

import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Tracks and processes drag-drop actions.
 */
final class DragTracker {

    private DragFeedback feedback;
    private Composite parent;

    private Listener listener;

    private Display display;

    private DockableItem dragItem;
    private Point origin;
    private DragState dragState;

    private int cursorType;

    private final DockManager manager;

    DragTracker(@NotNull DockManager manager, @NotNull Composite parent) {
        this.manager = manager;
        this.parent = parent;
        this.display = parent.getDisplay();
        this.feedback = new DragFeedback();
        this.listener = this::handleEvent;
    }

    /**
     * A press on a tab group starts tracking its selected tab; once the mouse moved a few pixels, the tab group under
     * it is shown as the target, and a release there moves the tab into it. Escape cancels.
     */
    private void handleEvent(Event event) {
        // Event coordinates become display coordinates, the same space that findTabItem and the
        // feedback bounds use.
        Point point = display.map((Control) event.widget, null, event.x, event.y);
        if (event.type == SWT.MouseDown) {
            // A second press while tracking, a press with any button but the first, or a press
            // outside a tab group is ignored.
            if (dragItem != null || event.button != 1 || !(event.widget instanceof DockTabItem)) {
                return;
            }
            dragItem = ((DockTabItem) event.widget).getItem();
            if (dragItem == null) {
                return;
            }
            origin = point;
            dragState = new DragState((DockTabItem) event.widget);
            ListenerUtil.add(listener, display);
        } else if (dragItem == null) {
            return;
        } else if (event.type == SWT.KeyDown) {
            // Escape cancels the drag without moving anything.
            if (event.keyCode == SWT.ESC) {
                stop();
            }
        } else if (event.type == SWT.MouseMove) {
            // The distance is the sum of the x and y offsets: moving 5 right and 3 down gives 8
            // and starts the drag. The or-assignment keeps the drag started even if the mouse
            // comes back.
            dragState.started |= Math.abs(point.x - origin.x) + Math.abs(point.y - origin.y) >= DragState.THRESHOLD;
            if (!dragState.started) {
                return;
            }
            dragState.target = manager.findTabItem(point);
            // With no tab group under the mouse the cursor is not-allowed; over the source group
            // it is the default. Neither case shows feedback.
            if (dragState.target == null || dragState.target == dragState.source) {
                feedback.hide();
                setCursorType(dragState.target == null ? SWT.CURSOR_NO : 0);
            } else {
                feedback.show(display.map(dragState.target.getParent(), null, dragState.target.getBounds()), parent.getShell());
                setCursorType(SWT.CURSOR_HAND);
            }
        } else if (event.type == SWT.MouseUp) {
            // The item and target are read before stop clears the fields, so the drag state is
            // gone before moveItem relayouts.
            DockableItem item = dragItem;
            // A release before the threshold, or over the source group, moves nothing.
            DockTabItem target = dragState.started && dragState.target != dragState.source ? dragState.target : null;
            stop();
            if (target != null) {
                manager.moveItem(item, target);
            }
        }
    }

    public void hookListeners(@NotNull DockTabItem item) {
        item.addListener(SWT.MouseDown, listener);
        item.addListener(SWT.MouseUp, listener);
        item.addListener(SWT.MouseMove, listener);
    }

    public void stop() {
        if (dragItem == null) {
            return;
        }

        setCursorType(0);

        // Hide feedback
        feedback.hide();
        ListenerUtil.remove(listener, display);
        dragItem.getControl().setCapture(false);
        dragItem = null;
        origin = null;
        dragState = null;
    }

    private void setCursorType(int type) {
        // Repeated requests for the same type do nothing, which keeps the macOS push and pop
        // paired.
        if (type == cursorType) {
            return;
        }

        boolean mac = Platform.isMac();
        // On macOS the not-allowed state was shown by pushing a native cursor, so leaving that
        // state pops it before the new type is applied.
        if (mac && cursorType == SWT.CURSOR_NO) {
            Assertions.notNull(Boolean.valueOf(display.getSystemCursor(SWT.CURSOR_NO) == display.getSystemCursor(SWT.CURSOR_CROSS)));
            // Pop the cursor pushed for the "not allowed" state
            try {
                Class clazz = getClass().getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.NSCursor");
                Method currentCursor = clazz.getMethod("currentCursor");
                Method popMethod = clazz.getMethod("pop");
                Object nsCursor = currentCursor.invoke(null);
                popMethod.invoke(nsCursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.cursorType = type;
        // On macOS the not-allowed cursor is set natively after the current one is pushed, and the
        // shell cursor is left alone. Every other type sets the shell cursor, with zero clearing
        // it.
        if (mac && type == SWT.CURSOR_NO) {
            // Push the current cursor and show the native "not allowed" cursor
            try {
                Class clazz = getClass().getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.NSCursor");
                Method currentCursor = clazz.getMethod("currentCursor");
                Method pushMethod = clazz.getMethod("push");
                Object nsCursor = currentCursor.invoke(null);
                pushMethod.invoke(nsCursor);

                clazz = getClass().getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.OS");
                Method setTheme = clazz.getMethod("SetThemeCursor", Integer.TYPE);
                Object value = clazz.getField("kThemeNotAllowedCursor").get(null);
                setTheme.invoke(null, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
          parent.getShell().setCursor(type != 0 ? Context.getCursor(type) : null);
        }
    }
}
