/*
 * Builds a dialog with the default style that offers Retry and Exit buttons.
 */
package bravarix;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class RetryExitDialog extends ButtonDialog {
    protected RetryExitDialog(String caption, String alertText, String message, @NotNull ActionListener actions) {
        super(defaultStyle, null, caption, alertText, message, actions);
    }

    @Override
    protected Button createButtons(@NotNull DialogShell dialogShell, @NotNull ButtonCallback callback) {
        // Retry gets id 2 and the callback and is the button returned, while Exit gets id -1 and
        // no callback.
        final Button retryButton = addButton("Retry", 2, ButtonType.AFFIRMATION, dialogShell, callback);
        addButton("Exit", -1, ButtonType.CANCEL, dialogShell, null);
        return retryButton;
    }
}
