package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * One option of a settings page: a check box and the description under it (markup, its links clickable through the
 * listeners added).
 */
public final class SettingsPanel
{
	private final String label;
	private final String description;
	private final boolean checked;
	private CheckBox checkBox;
	private Control hint;
	/**
	 * The check box listener reads this field on each click, so a callback set after
	 * createContents still gets the clicks.
	 */
	private ButtonCallback buttonGroup = ButtonCallback.createDefault();

	public SettingsPanel(@NotNull String label, @NotNull String description, boolean checked)
	{
		this.label = label;
		this.description = description;
		this.checked = checked;
	}

	@NotNull
	public Control createContents(@NotNull Composite parent)
	{
		final Composite panel = PanelFactory.createPanel(parent);
		panel.setLayout(new GridLayout());
		// checkBox and hint stay null until this runs, so addListener, getCheckBox and setSettings
		// must come after it.
		checkBox = new CheckBox(label, panel);
		checkBox.setSelection(checked);
		// SWT.YES when the box is now checked, SWT.NO when not.
		checkBox.addListener(SWT.Selection, e -> buttonGroup.pressed(checkBox.isChecked() ? SWT.YES : SWT.NO));
		hint = LabelFactory.createHint(description, panel.getFont(), 480, panel, Styles.DEFAULT);
		return panel;
	}

	/** Listens to clicks on the description. */
	public void addListener(@NotNull Listener listener)
	{
		hint.addListener(SWT.MouseUp, listener);
	}

	/** Gets SWT.YES or SWT.NO each time the check box changes. */
	public void setButtonGroup(@NotNull ButtonCallback callback)
	{
		buttonGroup = callback;
	}

	@NotNull
	public CheckBox getCheckBox()
	{
		return checkBox;
	}

	/** Stores the check box's state as the answer. */
	public void setSettings(@NotNull CrashSettings settings)
	{
		settings.setAccepted(checkBox.isChecked());
	}
}
