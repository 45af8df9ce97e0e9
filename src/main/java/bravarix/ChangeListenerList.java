package bravarix;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners told of a change, each in the order it was added.
 */
public final class ChangeListenerList
{
	private final List<ChangeListener> listeners = new ArrayList<>();

	public void add(ChangeListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Tells every listener; one added or removed meanwhile counts from the next change on.
	 */
	public void fire(Object source)
	{
		for (ChangeListener listener : new ArrayList<>(listeners))
			listener.notifyChanged(source);
	}
}
