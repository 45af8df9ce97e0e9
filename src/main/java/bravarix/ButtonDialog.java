package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal dialog over the window: an alert, a message, the contents of the subclass, a warning line and the buttons
 * the subclass adds. It stays open until a button closes it, and tells which.
 */
public abstract class ButtonDialog
{
	public static final int defaultStyle = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;

	private final int style;
	private final Image image;
	private final String caption;
	private final String alert;
	private final String message;
	private final ActionListener actions;
	private int cancelCode = SWT.CANCEL;
	private Label messageLabel;
	private Label warning;

	protected ButtonDialog(int style, @Nullable Image image, @NotNull String caption, @NotNull String alert, @NotNull String message, @NotNull ActionListener actions)
	{
		this.style = style;
		this.image = image;
		this.caption = caption;
		this.alert = alert;
		this.message = message;
		this.actions = actions;
	}

	/** Adds the buttons; the callback is the dialog's for the affirmation. @return the default button */
	protected abstract Button createButtons(@NotNull DialogShell dialogShell, @NotNull ButtonCallback callback);

	/** The controls between the message and the buttons, if any. */
	@Nullable
	protected Control createContents(@NotNull Composite parent)
	{
		return null;
	}

	/** The dialog's callback: runs while the controls still exist, before the dialog closes with the code. */
	protected void buttonPressed(int code)
	{
	}

	/** Shows the text in place of the dialog's message; null shows the message again. */
	public void setMessage(@Nullable String text)
	{
		messageLabel.setText(text != null ? text : message);
		messageLabel.getParent().layout(true);
	}

	/** Shows the warning under the contents, or hides it with null. */
	public void setWarning(@Nullable String text)
	{
		if (warning != null && !warning.isDisposed()) {
			warning.setText(text != null ? text : "");
			warning.getParent().layout(true, true);
		}
	}

	/** Adds a button that runs the callback, if any, and closes the dialog with the code. A cancel button's code is also the one of closing the window. */
	protected Button addButton(@NotNull String label, int code, @NotNull ButtonType type, @NotNull DialogShell dialogShell, @Nullable ButtonCallback callback)
	{
		final Button button = new Button(dialogShell.getButtonBar(), SWT.PUSH);
		button.setText(label);
		button.addListener(SWT.Selection, e -> {
			if (callback != null) {
				callback.pressed(code);
			}
			dialogShell.close(code);
		});
		if (type == ButtonType.CANCEL) {
			cancelCode = code;
		}
		return button;
	}

	/** Opens the dialog and returns the code of the button that closed it. */
	public int open()
	{
		return create().open(cancelCode);
	}

	/** Opens the dialog and returns at once; once it closed, the callback gets the code it closed with. */
	public void open(@NotNull ButtonCallback onClose)
	{
		create().open(cancelCode, onClose);
	}

	private DialogShell create()
	{
		final Shell shell = new Shell(actions.getShell(), style);
		shell.setText(caption);
		shell.setImage(image);
		shell.setLayout(new GridLayout());
		final Label alertLabel = new Label(shell, SWT.WRAP);
		alertLabel.setText(alert);
		messageLabel = new Label(shell, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		((GridData)messageLabel.getLayoutData()).widthHint = 480;
		final Control contents = createContents(shell);
		if (contents != null) {
			contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		warning = new Label(shell, SWT.WRAP);
		warning.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		warning.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		final DialogShell dialogShell = new DialogShell(shell);
		dialogShell.getButtonBar().setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		shell.setDefaultButton(createButtons(dialogShell, this::buttonPressed));
		return dialogShell;
	}
}
