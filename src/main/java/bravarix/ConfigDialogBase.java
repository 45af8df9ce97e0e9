package bravarix;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A settings dialog over the window, a {@link ButtonDialog}: a heading and a message, the contents of the subclass,
 * the validation error, and OK/Cancel. OK is enabled only while all registered editors are valid; it saves the
 * settings and closes. Each button, and closing the window as Cancel, hands its code to the task the dialog was
 * executed with.
 */
public abstract class ConfigDialogBase
{
	private final int style;
	private final String dialogId;
	private final String heading;
	private final String message;
	private final ActionListener actions;
	private final ValidationRegistry validationRegistry = new ValidationRegistry();

	private String title = "";
	private ButtonDialog dialog;
	private Shell shell;
	private DialogShell dialogShell;
	private Button okButton;

	/**
	 * The style goes to the ButtonDialog that execute creates.
	 */
	protected ConfigDialogBase(int style, @NotNull String dialogId, @NotNull String heading, @NotNull String message, @NotNull ActionListener actions)
	{
		this.style = style;
		this.dialogId = dialogId;
		this.heading = heading;
		this.message = message;
		this.actions = actions;
	}

	/** The window title. */
	public void setTitle(@NotNull String title)
	{
		this.title = title;
	}

	@NotNull
	protected abstract Control createContents(@NotNull Composite parent);

	/** Called on OK while the controls still exist, before the task runs. */
	protected void saveSettings()
	{
	}

	@NotNull
	protected ValidationRegistry getValidationRegistry()
	{
		return validationRegistry;
	}

	/** Opens the dialog; it stays open until a button closes it, then the task gets the button's code. */
	public void execute(@NotNull ActionTask task)
	{
		dialog = new ButtonDialog(style, null, title, heading, message, actions)
		{
			@Override
			protected Control createContents(@NotNull Composite parent)
			{
				// Stored before the subclass builds its contents, so getShell already works inside
				// createContents.
				shell = parent.getShell();
				shell.setData("dialogId", dialogId);
				return ConfigDialogBase.this.createContents(parent);
			}

			@Override
			protected Button createButtons(@NotNull DialogShell dialogShell, @NotNull ButtonCallback callback)
			{
				// Kept so that buttonPressed can close the dialog with the button's code.
				ConfigDialogBase.this.dialogShell = dialogShell;
				okButton = createButton(dialogShell.getButtonBar(), "OK", SWT.OK);
				createButton(dialogShell.getButtonBar(), "Cancel", SWT.CANCEL);
				// Closing the window is vetoed and handled as Cancel, so the task always gets a
				// button code.
				shell.addListener(SWT.Close, e -> {
					e.doit = false;
					buttonPressed(SWT.CANCEL);
				});
				// Needs okButton to be set; gives OK its first enabled state from the current
				// input.
				checkInput();
				// The returned button is the dialog's default button.
				return okButton;
			}
		};
		dialog.open(task::handleOption);
	}

	/** Shows the text in place of the dialog's message; null shows the message again. */
	public void setMessage(@Nullable String text)
	{
		// Works only after execute has created the dialog.
		dialog.setMessage(text);
	}

	/** The dialog's shell while it is open. */
	protected Shell getShell()
	{
		return shell;
	}

	/** OK with invalid input is refused; otherwise the settings are saved (on OK), the dialog closes and the task runs. */
	protected void buttonPressed(int code)
	{
		if (code == SWT.OK) {
			// Checked again on press instead of relying on OK's enabled state.
			if (!checkInput()) {
				return;
			}
			saveSettings();
		}
		// Cancel and any other code close without saving.
		dialogShell.close(code);
	}

	private Button createButton(Composite parent, String label, int code)
	{
		final Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.addListener(SWT.Selection, e -> buttonPressed(code));
		return button;
	}

	private boolean checkInput()
	{
		final String error = validationRegistry.check();
		dialog.setWarning(error);
		// The warning shows the first error, and null clears it.
		okButton.setEnabled(error == null);
		return error == null;
	}

	/** The editors whose input is checked each time it changes. */
	public final class ValidationRegistry
	{
		private final Map<ValidatedEditor, Validator> editors = new LinkedHashMap<>();

		public void registerCheckingEditor(@NotNull ValidatedEditor editor, @NotNull Validator validator)
		{
			// Insertion order is kept, so editors are checked in registration order and the first
			// one registered with an error wins.
			editors.put(editor, validator);
			// Any change re-runs the check of every editor, not only this one.
			editor.addModifyListener(ConfigDialogBase.this::checkInput);
		}

		/** @return the first editor's error, or null when all are valid */
		@Nullable
		private String check()
		{
			for (Map.Entry<ValidatedEditor, Validator> entry : editors.entrySet()) {
				try {
					// A validator reports invalid input by throwing; the exception's message
					// becomes the warning.
					entry.getValue().validate(entry.getKey());
				}
				catch (ValidationException ex) {
					return ex.getMessage();
				}
			}
			return null;
		}
	}
}
