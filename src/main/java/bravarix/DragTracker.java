package bravarix;

import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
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

    public void hookListeners(@NotNull DockTabItem item) {
        item.addListener(SWT.MouseDown, listener);
        item.addListener(SWT.MouseUp, listener);
        item.addListener(SWT.MouseMove, listener);
    }

    public void stop() {
        if (dragItem == null) {
            return;
        }

        // Resetting the cursor runs before clearing state so a pushed native cursor gets popped.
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
        if (type == cursorType) {
            return;
        }

        boolean mac = Platform.isMac();
        // On the Mac the no-entry cursor is a pushed native cursor, so leaving that state pops it
        // first.
        if (mac && cursorType == SWT.CURSOR_NO) {
            Assertions.notNull(Boolean.valueOf(display.getSystemCursor(SWT.CURSOR_NO) == display.getSystemCursor(SWT.CURSOR_CROSS)));
            // Pop the cursor pushed for the "not allowed" state
            try {
                // These Cocoa classes are internal to SWT and reached by reflection; failures are
                // printed and the cursor change continues.
                Class clazz = getClass().getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.NSCursor");
                Method currentCursor = clazz.getMethod("currentCursor");
                Method popMethod = clazz.getMethod("pop");
                Object nsCursor = currentCursor.invoke(null);
                popMethod.invoke(nsCursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The new type is stored before applying it, so a failed native call doesn't make later
        // calls repeat.
        this.cursorType = type;
        if (mac && type == SWT.CURSOR_NO) {
            // Push the current cursor and show the native "not allowed" cursor
            try {
                Class clazz = getClass().getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.NSCursor");
                Method currentCursor = clazz.getMethod("currentCursor");
                Method pushMethod = clazz.getMethod("push");
                Object nsCursor = currentCursor.invoke(null);
                // The current cursor is pushed so the matching pop restores it when the state
                // ends.
                pushMethod.invoke(nsCursor);

                clazz = getClass().getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.OS");
                Method setTheme = clazz.getMethod("SetThemeCursor", Integer.TYPE);
                Object value = clazz.getField("kThemeNotAllowedCursor").get(null);
                setTheme.invoke(null, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
          // A type of 0 clears the shell cursor back to the default.
          parent.getShell().setCursor(type != 0 ? Context.getCursor(type) : null);
        }
    }
}
