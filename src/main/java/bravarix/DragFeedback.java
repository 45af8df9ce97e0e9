package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides feedback about a pending change while dragging.
 */
final class DragFeedback {
    private Shell feedbackShell;

    /**
     * Shows a translucent box over the bounds, given in display coordinates, where the dragged tab would go.
     */
    void show(Rectangle bounds, Shell owner) {
        if (feedbackShell == null || feedbackShell.isDisposed()) {
            feedbackShell = new Shell(owner, SWT.NO_TRIM | SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
            feedbackShell.setBackground(owner.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
            feedbackShell.setAlpha(96);
        }
        feedbackShell.setBounds(bounds);
        feedbackShell.setVisible(true);
    }

    protected void hide() {
        // Hiding disposes the shell; the field still points at the disposed shell after this.
        if (feedbackShell != null) {
            feedbackShell.dispose();
        }
    }
}
