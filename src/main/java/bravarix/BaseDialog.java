package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The plain OK/Cancel dialog: a {@link ConfigDialogBase} whose window title is its title, that keeps its width under
 * a key of the settings, and that tells its subclass when it closes. OK saves through {@link #saveSettings()} before
 * the task given to {@link #show} runs.
 */
public abstract class BaseDialog extends ConfigDialogBase
{
	@Nullable
	private String helpId;
	@Nullable
	private String sizeKey;
	private int defaultWidth;
	@Nullable
	private Settings settings;

	protected BaseDialog(int style, @NotNull String dialogId, @NotNull String title, @NotNull String message, @NotNull ActionSet actions)
	{
		super(style, dialogId, title, message, actions::getShell);
		setTitle(title);
	}

	@NotNull
	protected abstract Control createControl(@NotNull Composite parent);

	/** Released when the dialog closes. */
	protected void dispose()
	{
	}

	/** The help topic of the dialog, kept on its shell as "helpId" for the help key. */
	public void setHelpId(@NotNull String helpId)
	{
		this.helpId = helpId;
	}

	/** Opens the dialog at the width last stored under the key, or the default width. */
	public void restoreSize(@NotNull String key, int defaultWidth, @Nullable Settings settings)
	{
		// Call this before the dialog opens; createContents reads these fields.
		this.sizeKey = key;
		this.defaultWidth = defaultWidth;
		this.settings = settings;
	}

	/** Opens the dialog; the task runs once a button closed it. */
	public void show(@NotNull ActionTask task)
	{
		execute(task);
	}

	@Override
	@NotNull
	protected final Control createContents(@NotNull Composite parent)
	{
		final Shell shell = getShell();
		// The help id is stored even when null, so a dialog without setHelpId has no topic.
		shell.setData("helpId", helpId);
		// The shell is still whole during its Dispose event, so its width can be read whichever
		// button closed it.
		shell.addListener(SWT.Dispose, e -> {
			// Nothing is stored without both a key and settings.
			if (sizeKey != null && settings != null) {
				settings.setInt(sizeKey + ".width", shell.getSize().x);
			}
			dispose();
		});
		final Control control = createControl(parent);
		if (sizeKey != null) {
			// The width is stored under the key plus ".width", so the key "commit" uses
			// "commit.width".
			final int width = settings != null ? settings.getInt(sizeKey + ".width", defaultWidth) : defaultWidth;
			// the packed size, before the shell opens, gets the width
			shell.addListener(SWT.Resize, new Listener()
			{
				@Override
				public void handleEvent(Event e)
				{
					// The listener removes itself first, so the Resize fired by setSize does not
					// come back here, and later resizes by the user are left alone.
					shell.removeListener(SWT.Resize, this);
					// The height stays at the packed height.
					shell.setSize(width, shell.getSize().y);
				}
			});
		}
		return control;
	}
}
