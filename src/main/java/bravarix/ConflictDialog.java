package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A modal yes/no question with its own button labels. The answer goes to the {@link ConfirmDialog}; closing the
 * window answers no only when the dialog was made so.
 */
public final class ConflictDialog
{
	private final String dialogId;
	private final String title;
	private final String headline;
	private final String message;
	private final String yesLabel;
	private final String noLabel;
	private final boolean yesIsDefault;
	private final boolean closeAnswersNo;
	private final ActionSet actions;

	public ConflictDialog(@NotNull String dialogId, @NotNull String title, @NotNull String headline, @NotNull String message,
	                      @NotNull String yesLabel, @NotNull String noLabel, boolean yesIsDefault, boolean closeAnswersNo,
	                      @NotNull ActionSet actions)
	{
		this.dialogId = dialogId;
		this.title = title;
		this.headline = headline;
		this.message = message;
		this.yesLabel = yesLabel;
		this.noLabel = noLabel;
		this.yesIsDefault = yesIsDefault;
		this.closeAnswersNo = closeAnswersNo;
		this.actions = actions;
	}

	public void show(@NotNull ConfirmDialog handler)
	{
		final Shell shell = new Shell(actions.getShell(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setData("dialogId", dialogId);
		shell.setText(title);
		shell.setLayout(new GridLayout());
		new Label(shell, SWT.WRAP).setText(headline);
		new Label(shell, SWT.WRAP).setText(message);
		final Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(new RowLayout());
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		final Button yes = answer(buttons, yesLabel, shell, handler::onYes);
		final Button no = answer(buttons, noLabel, shell, handler::onNo);
		shell.setDefaultButton(yesIsDefault ? yes : no);
		if (closeAnswersNo) {
			shell.addListener(SWT.Close, e -> handler.onNo());
		}
		shell.pack();
		shell.open();
	}

	private static Button answer(Composite parent, String label, Shell shell, Runnable onAnswer)
	{
		final Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.addListener(SWT.Selection, e -> {
			shell.dispose();
			onAnswer.run();
		});
		return button;
	}
}
