package bravarix;

import org.eclipse.swt.widgets.Shell;

/**
 * Provides feedback about a pending change while dragging.
 */
final class DragFeedback {
    private Shell feedbackShell;

    protected void hide() {
        // Hiding disposes the shell; the field still points at the disposed shell after this.
        if (feedbackShell != null) {
            feedbackShell.dispose();
        }
    }
}
