package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * Buttons that get one width, the widest one's.
 */
public final class ButtonGroup
{
	private final List<Button> buttons = new ArrayList<>();

	private ButtonGroup()
	{
	}

	@NotNull
	public static ButtonGroup create()
	{
		return new ButtonGroup();
	}

	public void add(@NotNull Button button)
	{
		buttons.add(button);
	}

	public void finish()
	{
		int width = 0;
		for (Button button : buttons) {
			width = Math.max(width, button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		}
		for (Button button : buttons) {
			final GridData data = new GridData();
			data.widthHint = width;
			button.setLayoutData(data);
		}
	}
}
