package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;

/**
 * Adds and removes a listener as a filter of the display's mouse and key events.
 */
public final class ListenerUtil
{
	/**
	 * The event types of the filter; remove takes off exactly these, so both follow this one list.
	 */
	private static final int[] TYPES = {SWT.MouseMove, SWT.MouseUp, SWT.KeyDown};

	private ListenerUtil()
	{
	}

	public static void add(Listener listener, Display display)
	{
		for (int type : TYPES)
			display.addFilter(type, listener);
	}

	public static void remove(Listener listener, Display display)
	{
		for (int type : TYPES)
			display.removeFilter(type, listener);
	}
}
