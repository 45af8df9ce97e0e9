package bravarix;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Display helpers.
 */
public final class DisplayUtil
{
	private DisplayUtil()
	{
	}

	/** The whole-number scale of the monitor the control is on: 1 at 100%, 2 at 200%. */
	public static int getScale(@NotNull Control control)
	{
		// Integer division: 150% and 175% give 1, 250% gives 2. The max keeps zooms under 100% at
		// 1.
		return Math.max(1, control.getMonitor().getZoom() / 100);
	}

	/** Puts the text on the system clipboard. */
	public static void copyToClipboard(@NotNull String text, @NotNull Display display)
	{
		final Clipboard clipboard = new Clipboard(display);
		try {
			clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
		}
		finally {
			// Disposed even when setContents throws; an SWT Clipboard holds OS resources.
			clipboard.dispose();
		}
	}

	/** The theme key of the selection background, which differs while the control has the focus. */
	@NotNull
	public static String selectionBackgroundKey(boolean focused)
	{
		return focused ? "selection.background.focused" : "selection.background";
	}

	/** The theme key of the selection foreground, which differs while the control has the focus. */
	@NotNull
	public static String selectionForegroundKey(boolean focused)
	{
		return focused ? "selection.foreground.focused" : "selection.foreground";
	}

	/** The whole-number scale of the display's primary monitor. */
	public static int getScale(@NotNull Display display)
	{
		// Uses the primary monitor, not the one any given window is on.
		return Math.max(1, display.getPrimaryMonitor().getZoom() / 100);
	}
}
