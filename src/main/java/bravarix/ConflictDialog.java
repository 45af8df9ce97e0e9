/*
 * Holds the texts and choices of one yes/no question. On show(), it builds a ButtonDialog from
 * them, then maps the code the dialog closes with to one of the handler's two callbacks.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * A modal yes/no question with its own button labels, a {@link ButtonDialog}. The answer goes to the
 * {@link AnswerHandler}; closing the window answers no only when the dialog was made so.
 */
public final class ConflictDialog
{
	private final String dialogId;
	private final String title;
	private final String headline;
	private final String message;
	private final String yesLabel;
	private final String noLabel;
	/**
	 * Decides whether createButtons returns the yes button or the no button.
	 */
	private final boolean yesIsDefault;
	private final boolean closeAnswersNo;
	/**
	 * Only its getShell method is used, as the supplier of the dialog's parent shell.
	 */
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

	public void show(@NotNull AnswerHandler handler)
	{
		new ButtonDialog(ButtonDialog.defaultStyle, null, title, headline, message, actions::getShell)
		{
			@Override
			protected Button createButtons(@NotNull DialogShell dialogShell, @NotNull ButtonCallback callback)
			{
				dialogShell.getShell().setData("dialogId", dialogId);
				final Button yes = addButton(yesLabel, SWT.YES, ButtonType.AFFIRMATION, dialogShell, null);
				// The no button's type is the one thing closeAnswersNo changes: CANCEL when set,
				// otherwise AFFIRMATION like the yes button.
				final Button no = addButton(noLabel, SWT.NO, closeAnswersNo ? ButtonType.CANCEL : ButtonType.AFFIRMATION, dialogShell, null);
				return yesIsDefault ? yes : no;
			}
		}.open(code -> {
			if (code == SWT.YES) {
				handler.onYes();
			}
			else if (code == SWT.NO) {
				handler.onNo();
			}
		});
	}
}
