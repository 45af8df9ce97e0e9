/*
 * Places every child of the composite at the same bounds: the client area shrunk by the margin on
 * each side, so children are stacked over one another rather than tiled. The preferred size is the
 * largest child's size plus twice the margin, except in a dimension whose hint is fixed, where the
 * hint is returned.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Lets each child fill the composite, less a margin on every side.
 */
public final class MarginLayout extends Layout
{
	private final int margin;

	public MarginLayout(int margin)
	{
		this.margin = margin;
	}

	@Override protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
	{
		final Point size = new Point(0, 0);
		for (Control child : composite.getChildren())
		{
			// Each child is asked with the hint less both margins, floored at zero; for example, a
			// width hint of 100 with margin 8 asks for 84.
			final Point childSize = child.computeSize(wHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, wHint - 2*margin),
					hHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, hHint - 2*margin), flushCache);
			size.x = Math.max(size.x, childSize.x);
			size.y = Math.max(size.y, childSize.y);
		}
		return new Point(wHint == SWT.DEFAULT ? size.x + 2*margin : wHint, hHint == SWT.DEFAULT ? size.y + 2*margin : hHint);
	}

	@Override protected void layout(Composite composite, boolean flushCache)
	{
		final Rectangle area = composite.getClientArea();
		for (Control child : composite.getChildren())
			child.setBounds(area.x + margin, area.y + margin, Math.max(0, area.width - 2*margin), Math.max(0, area.height - 2*margin));
	}
}
