/*
 * Runs as an action: execute reads the stored user details once, then opens a modal dialog. The
 * dialog's two-column grid pairs a label with a text field prefilled from those details, and its
 * saveSettings override writes the fields back as a new UserInfo.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Register on the account page: asks for the user's name and e-mail and stores them as the user the program is
 * registered to. It grants no licence.
 */
final class RegisterListener extends Action
{
	/**
	 * Supplies the resources the dialog is built with.
	 */
	private final AccountSection section;

	RegisterListener(@NotNull AccountSection section, @NotNull String label)
	{
		this.section = section;
		setText(label);
	}

	@Override
	protected void execute()
	{
		// Read when the action runs, so the fields start from what was saved last.
		final UserInfo user = UserInfo.load();
		new BaseDialog(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, "register", "Register", "The name and e-mail " + Product.getName() + " is registered to.", section.resources)
		{
			private Text name;
			private Text email;

			@Override
			@NotNull
			protected Control createControl(@NotNull Composite parent)
			{
				final Composite panel = PanelFactory.createPanel(parent);
				// Two columns, filled in order by field, so each label lands left of its text
				// field.
				panel.setLayout(new GridLayout(2, false));
				name = field(panel, "Name", user.getName());
				email = field(panel, "Email", user.getEmail());
				return panel;
			}

			private Text field(Composite panel, String label, String value)
			{
				new Label(panel, SWT.NONE).setText(label + ":");
				final Text text = new Text(panel, SWT.BORDER);
				text.setText(value);
				// The text fills its cell horizontally and takes the spare width, while the label
				// keeps its own size.
				text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				return text;
			}

			@Override
			protected void saveSettings()
			{
				new UserInfo(name.getText().trim(), email.getText().trim()).save();
			}
		}.show(new ActionTask()
		{
		});
	}
}
