package bravarix;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Hands work from any thread to the GUI thread, together with the action context of the window it is for.
 */
public final class UiDispatcher
{
	private final ActionListener actions;

	public UiDispatcher(@NotNull ActionListener actions)
	{
		this.actions = actions;
	}

	public void dispatch(@NotNull Consumer<ActionListener> work)
	{
		// The work runs on the GUI thread and always gets the listener given at construction.
		ViewModel.runOnGuiThread(() -> work.accept(actions), null, false);
	}
}
