package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled value of a form, shown read-only so that it can be selected and copied.
 */
public final class FormRow
{
	private final Label label;
	private final Text value;

	private FormRow(Label label, Text value)
	{
		this.label = label;
		this.value = value;
	}

	@NotNull
	public static FormRow create(@NotNull String label, @NotNull Composite parent)
	{
		final Label name = new Label(parent, SWT.NONE);
		name.setText(label + ":");
		// The label gets a trailing colon, and the value starts empty.
		return new FormRow(name, new Text(parent, SWT.READ_ONLY));
	}

	/** Shows the value, null as empty. */
	public void setValue(@Nullable String text)
	{
		// SWT's Text rejects a null text, so null becomes an empty string.
		value.setText(text != null ? text : "");
	}

	@NotNull
	Label getLabel()
	{
		return label;
	}

	@NotNull
	Text getValue()
	{
		return value;
	}
}
