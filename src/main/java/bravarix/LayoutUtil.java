package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Sizes and places controls.
 */
public final class LayoutUtil
{
	private LayoutUtil()
	{
	}

	/**
	 * @return the control's preferred size
	 */
	public static Point computeSize(Control control)
	{
		// SWT.DEFAULT for both hints lets the control pick its own width and height.
		return control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	/**
	 * Places the control; a negative width or height counts as 0.
	 */
	public static void setBounds(int x, int y, int width, int height, Control control)
	{
		// Example: a width of -5 places the control with width 0.
		control.setBounds(x, y, Math.max(0, width), Math.max(0, height));
	}
}
