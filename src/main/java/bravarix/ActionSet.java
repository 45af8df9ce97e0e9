package bravarix;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window a dialog is opened for; every {@link ActionListener} is one.
 */
public interface ActionSet
{
	/** The parent shell of the dialogs. */
	@NotNull
	Shell getShell();
}
