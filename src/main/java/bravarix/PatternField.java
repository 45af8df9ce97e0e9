/*
 * Lays out a label and a bordered text field in two columns with no margins. The multiLine flag
 * selects a wrapping, scrolling field that also grows vertically. Reading, writing and change
 * listeners all go straight to that widget.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * A labelled text field holding a list of regular expressions.
 */
public class PatternField extends Composite implements ValidatedEditor
{
	private final Text text;

	public PatternField(@NotNull String label, boolean multiLine, @NotNull Composite parent)
	{
		super(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		// A colon is appended here, so callers pass the label without one.
		new Label(this, SWT.NONE).setText(label + ":");
		text = new Text(this, SWT.BORDER | (multiLine ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.SINGLE));
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, multiLine));
	}

	/** The text widget, for fields that take its keys themselves. */
	@NotNull
	protected Text getTextControl()
	{
		return text;
	}

	@NotNull
	public String getText()
	{
		return text.getText();
	}

	public void setText(@NotNull String value)
	{
		text.setText(value);
	}

	@Override
	public void addModifyListener(@NotNull Runnable listener)
	{
		// Each call adds another listener, and the SWT event is dropped. The runnable fires on
		// every modification, including setText.
		text.addModifyListener(e -> listener.run());
	}
}
