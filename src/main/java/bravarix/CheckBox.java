package bravarix;

import java.util.function.Consumer;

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

	/** Gets the new state each time the user changes it. */
	public void setOnChange(@NotNull Consumer<Boolean> onChange)
	{
		addListener(SWT.Selection, e -> onChange.accept(isChecked()));
	}

	@Override
	protected void checkSubclass()
	{
		// a Button with a name of its own: nothing is overridden
	}
}
