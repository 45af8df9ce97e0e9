package bravarix;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The action context of a window, handed to the dialogs and error reports it opens.
 */
public interface ActionListener extends ActionSet
{
	/** The window's shell: the parent of the dialogs opened for it. */
	@NotNull
	Shell getShell();
}
