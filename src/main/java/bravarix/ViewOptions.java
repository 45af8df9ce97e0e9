package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Options shared by the repository views; refresh tells each view to apply them again, for example the accelerators
 * after they were customized.
 */
public final class ViewOptions
{
	private final List<Runnable> listeners = new ArrayList<>();

	public void addListener(@NotNull Runnable listener)
	{
		listeners.add(listener);
	}

	public void refresh()
	{
		// Runs over a copy, so a listener may add listeners without a
		// ConcurrentModificationException. Listeners added this way first run on the next refresh.
		for (Runnable listener : new ArrayList<>(listeners)) {
			listener.run();
		}
	}
}
