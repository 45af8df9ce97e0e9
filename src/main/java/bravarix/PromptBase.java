package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a prompt shows: a title, an alert, a message, the contents of the subclass and the button that answers it,
 * in a modal dialog over the window.
 */
public abstract class PromptBase
{
	private final String title;
	private final String alert;
	private final String message;
	private final ActionListener actions;
	/**
	 * Exists from the start, so label and warning can be set before the dialog is opened.
	 */
	private final ButtonBar buttonBar = new ButtonBar();
	private String caption;
	private ButtonDialog dialog;

	protected PromptBase(@NotNull String title, @NotNull String alert, @NotNull String message, @NotNull ActionListener actions)
	{
		this.title = title;
		// Until setProduct is called the caption is just the title.
		this.caption = title;
		this.alert = alert;
		this.message = message;
		this.actions = actions;
	}

	@NotNull
	public String getTitle()
	{
		return title;
	}

	/** The dialog's window is captioned with the product. */
	public void setProduct(@NotNull Product product)
	{
		// Gives "BravaRix - Commit" for the title "Commit"; takes effect on the next open.
		caption = Product.getName() + " - " + title;
	}

	@NotNull
	public ButtonBar getButtonBar()
	{
		return buttonBar;
	}

	public void setWarning(@Nullable String warning)
	{
		buttonBar.setWarning(warning);
	}

	@Nullable
	protected Control createContents(@NotNull Composite parent)
	{
		return null;
	}

	/** Runs on the answer, while the controls still exist. */
	protected void saveSettings()
	{
	}

	/** Whether the prompt also offers Cancel. */
	protected boolean isCancellable()
	{
		return false;
	}

	/** Shows the prompt and returns once it is closed: true when answered with its button, which saves the settings. */
	public boolean open()
	{
		// A new dialog on every open; the field lets ButtonBar pass later warnings to it.
		dialog = new ButtonDialog(ButtonDialog.defaultStyle, null, caption, alert, message, actions)
		{
			@Override
			protected Control createContents(@NotNull Composite parent)
			{
				return PromptBase.this.createContents(parent);
			}

			@Override
			protected Button createButtons(@NotNull DialogShell dialogShell, @NotNull ButtonCallback callback)
			{
				// The label is read now; setLabel after opening does not relabel the button.
				final Button answer = addButton(buttonBar.label, SWT.OK, ButtonType.AFFIRMATION, dialogShell, callback);
				if (isCancellable()) {
					// Cancel gets no callback.
					addButton("Cancel", SWT.CANCEL, ButtonType.CANCEL, dialogShell, null);
				}
				return answer;
			}

			@Override
			protected void buttonPressed(int code)
			{
				// Saves only on OK, while the controls still exist.
				if (code == SWT.OK) {
					saveSettings();
				}
			}
		};
		// Carries over a warning set before the dialog existed.
		dialog.setWarning(buttonBar.warning);
		return dialog.open() == SWT.OK;
	}

	/** The label of the answering button and the warning shown beside the buttons. */
	public final class ButtonBar
	{
		private String label = "OK";
		private String warning;

		public void setLabel(@NotNull String label)
		{
			this.label = label;
		}

		public void setWarning(@Nullable String warning)
		{
			this.warning = warning;
			// Before open the warning is only kept; open passes it to the dialog.
			if (dialog != null) {
				dialog.setWarning(warning);
			}
		}
	}
}
