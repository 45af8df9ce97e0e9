package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window of a button dialog: its shell, its row of buttons and the code the dialog closed with.
 */
public final class DialogShell
{
	private final Shell shell;
	private final Composite buttonBar;
	/**
	 * Disposing the shell without close, for instance from the window's close box, reports the
	 * cancel code.
	 */
	private int code = SWT.CANCEL;

	DialogShell(@NotNull Shell shell)
	{
		this.shell = shell;
		buttonBar = new Composite(shell, SWT.NONE);
		buttonBar.setLayout(new RowLayout());
	}

	@NotNull
	public Shell getShell()
	{
		return shell;
	}

	@NotNull
	Composite getButtonBar()
	{
		return buttonBar;
	}

	public void close(int code)
	{
		this.code = code;
		// The code is set before dispose, because the dispose listener reads it.
		shell.dispose();
	}

	/** Opens the window and returns once it closed: the code of the button that closed it, else the cancel code. */
	int open(int cancelCode)
	{
		open(cancelCode, ButtonCallback.createDefault());
		// A nested event loop: the caller is blocked until the shell is disposed.
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) {
				shell.getDisplay().sleep();
			}
		}
		return code;
	}

	/** Opens the window and returns at once; once it closed, the callback gets the code it closed with. */
	void open(int cancelCode, @NotNull ButtonCallback onClose)
	{
		code = cancelCode;
		// Reads code when the shell is disposed, so it gets whatever close set, or else the cancel
		// code.
		shell.addListener(SWT.Dispose, e -> onClose.pressed(code));
		shell.pack();
		shell.open();
	}
}
