package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.NotNull;

/**
 * Tells the user what went wrong.
 */
final class ErrorDialogs
{
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.errors");

	private ErrorDialogs()
	{
	}

	/**
	 * Logs the error and, from any thread, shows its message over the window; with details, the cause follows. Without
	 * a GUI it is only logged.
	 */
	static void report(@NotNull UserException e, boolean details, @NotNull ActionListener actions)
	{
		// Falls back to the exception message when no user message is set.
		String message = e.getUserMessage() != null ? e.getUserMessage() : e.getMessage();
		if (details && e.getCause() != null) {
			message += "\n\n" + e.getCause();
		}
		LOG.warn(message, e);
		if (!Context.isAvailable()) {
			return;
		}
		// A final copy for the lambda, since message is reassigned above.
		final String text = message;
		// The box is built later on the GUI thread, so report returns at once.
		Context.invokeLater(() -> {
			final MessageBox box = new MessageBox(actions.getShell(), SWT.ICON_ERROR | SWT.OK);
			box.setText("Error");
			box.setMessage(text);
			box.open();
		}, null);
	}
}
