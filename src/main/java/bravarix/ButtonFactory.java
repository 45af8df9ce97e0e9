package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the push buttons of actions.
 */
public final class ButtonFactory
{
	private ButtonFactory()
	{
	}

	/** The action of a window's close button: it closes the shell. */
	@NotNull
	public static Action createCloseAction(@NotNull Shell shell, @NotNull String text, @NotNull String toolTip)
	{
		final Action action = new Action()
		{
			@Override
			protected void execute()
			{
				shell.close();
			}
		};
		action.setText(text);
		return action;
	}

	/** A button that runs the action and follows its text and enabled state. */
	@NotNull
	public static Button create(@NotNull Action action, @NotNull Composite parent)
	{
		final Button button = new Button(parent, SWT.PUSH);
		final Runnable update = () -> {
			if (!button.isDisposed()) {
				button.setText(action.getText());
				button.setEnabled(action.isEnabled());
			}
		};
		update.run();
		action.addChangeListener(update);
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}
}
