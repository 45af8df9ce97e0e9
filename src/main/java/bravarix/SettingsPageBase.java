package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A page of settings: shown on its own as a prompt, whose button saves them, or as a page of the preferences dialog.
 */
public abstract class SettingsPageBase extends PromptBase
{
	protected SettingsPageBase(int id, @NotNull String helpId, @NotNull String title, @NotNull String description, @NotNull ActionListener actions)
	{
		// The title is passed as both the first and the second argument of PromptBase.
		super(title, title, description, actions);
	}

	/**
	 * Each page builds its controls under the parent and returns their root.
	 */
	@Override
	@NotNull
	protected abstract Control createContents(@NotNull Composite parent);

	/** Saves what the page's controls show. */
	@Override
	protected void saveSettings()
	{
	}
}
