package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * An action on a selection: it is enabled while {@link #isEnabled(TableSelection)} holds, checked again on each change
 * of the selection once {@link #configure()} ran, and runs on the selection.
 */
public abstract class ActionButtonAction<T extends TableSelection> extends Action
{
	private final T selection;

	protected ActionButtonAction(@NotNull T selection)
	{
		this.selection = selection;
	}

	protected boolean isEnabled(@NotNull T selection)
	{
		return true;
	}

	protected abstract void run(@NotNull T selection);

	/** Makes the enabled state follow the selection. */
	public void configure()
	{
		selection.addChangeListener(() -> setEnabled(isEnabled(selection)));
		// The state is set once now, because the listener fires only on later changes.
		setEnabled(isEnabled(selection));
	}

	@Override
	protected final void execute()
	{
		// Runs on the selection given to the constructor.
		run(selection);
	}
}
