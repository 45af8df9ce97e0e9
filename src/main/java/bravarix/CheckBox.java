package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A check box with its label.
 */
public class CheckBox extends Button
{
	public CheckBox(@NotNull String label, @NotNull Composite parent)
	{
		super(parent, SWT.CHECK);
		setText(label);
	}

	public boolean isChecked()
	{
		return getSelection();
	}

	@Override
	protected void checkSubclass()
	{
		// a Button with a name of its own: nothing is overridden
	}
}
