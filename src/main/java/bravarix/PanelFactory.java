package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the plain panels that dialogs lay out their controls on.
 */
public final class PanelFactory
{
	/**
	 * Not instantiable; callers use the static factory.
	 */
	private PanelFactory()
	{
	}

	@NotNull
	public static Composite createPanel(@NotNull Composite parent)
	{
		// SWT.NONE gives a plain panel without a border; the caller sets its layout.
		return new Composite(parent, SWT.NONE);
	}
}
