package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class CustomTabItem
{
	Composite control;	// set to null when disposed.

	// Title shown in the tab itself.
	private String text;

	// The extent of the padded title, widened to a minimum width.
	Point textSize;

	// Preferred size of the control.
	Point minSize;

	int left;	// x position of the tab
	int width;

	final StyledTabFolder parent;

	CustomTabItem(StyledTabFolder parent, String text, @NotNull Composite control)
	{
		this.parent = parent;
		this.text = text;
		this.control = control;
	}

	protected Composite getControl()
	{
		return control;
	}

	public void setText(String text)
	{
		this.text = text;
		// The title changes the tab width, so the whole folder is re-laid out with caches flushed.
		parent.layout(true, true);
	}
	public void dispose()
	{
		// Runs both from the control's dispose listener and from direct calls; the second call
		// does nothing.
		if (control == null)
			return;

		final int index = parent.tabList.indexOf(this);
		Assertions.check(index >= 0);
		parent.tabList.remove(index);

		// If this one was selected, select something else.
		if (parent.selectedTab == this)
		{
			// Automatically select next tab if there are any.
			parent.selectedTab = parent.tabList.size() > 0
					? parent.tabList.get(Math.min(index, parent.tabList.size()-1))
					: null;
			if (parent.selectedTab != null)
				parent.selectedTab.getControl().setVisible(true);
			// No notification while the folder itself is being disposed.
			if (!parent.disposing)
				parent.listeners.fire(parent);
		}

		// We need cursors etc. to be updated.
		parent.layout(true, true);

		// The removed page no longer shows; cleared last, so any later call returns at the guard above.
		if (!control.isDisposed())
			control.setVisible(false);
		control = null;
	}

	void measure(GC gc)
	{
		textSize = gc.stringExtent(getDisplayText());
		minSize = LayoutUtil.computeSize(control);

		// Make the tab at least three times as wide as it is tall
		textSize.x = Math.max(textSize.x, textSize.y*3);
	}

	private String getDisplayText()
	{
		// Pad the title with spaces
		return " "+(text)+" ";
	}

	/**
	 * @param xPos 0-based position from start of client area. Always the current cursor.
	 */
	void layoutAt(int xPos)
	{
		left = xPos;
		// Padding on both sides; e.g. text 60 with padding 4 gives width 68.
		width = textSize.x + 2*parent.tabPadding;
	}

	/**
	 * Paints the tab header.
	 * @param selected whether the tab header is selected
	 * @param hovered whether the mouse is over the tab
	 * @param focus whether to draw the focus rectangle
	 * @param fg the foreground color for the text
	 * @return the top of the tab, to intersect the vertical line starting below
	 * it.
	 */
	final int paint(boolean selected, boolean hovered, boolean focus, Color fg, GC gc)
	{
		// Unselected tabs start one pixel lower, so the selected one stands out.
		final int top = selected ? 0 : 1;

		if (selected)
			gc.fillRectangle(left+1, 1, width-1, parent.tabAreaHeight);
		else if (hovered)
		{
			// Slightly highlight the hovered tab
			final Color mine = gc.getBackground();
			gc.setBackground(parent.getHighlightColor());
			try
			{
				gc.fillRectangle(left+1, top+1, width-1, parent.tabAreaHeight-top-1);
			}
			finally
			{
				gc.setBackground(mine);
			}
		}

		gc.setForeground(parent.getBorderColor());

		parent.drawVerticalLine(left, top+1, parent.tabAreaHeight, gc);

		// Top edge, and for unselected tabs also the bottom edge.
		parent.drawHorizontalLine(left, left+width+(selected ? 0 : -1), top, gc);
		if (!selected)
			parent.drawHorizontalLine(left, left+width-1, parent.tabAreaHeight, gc);

		// Draw and center the text
		gc.setForeground(fg);
		final String label = getDisplayText();
		final Point labelSize = gc.textExtent(label);
		// E.g. width 68 and label 50 start the label 9 pixels in.
		final int labelLeft = left+(width-labelSize.x)/2;
		final int labelTop = top+parent.tabPadding;
		gc.drawText(label, labelLeft, labelTop, true);

		if (focus)
		{
			// This one has focus, so add the focus rect.
			final int FOCUS_BORDER = parent.tabPadding/3;
			gc.drawFocus(labelLeft-FOCUS_BORDER, labelTop-FOCUS_BORDER, labelSize.x+2*FOCUS_BORDER,
					labelSize.y+2*FOCUS_BORDER);
		}
		return top;
	}

	/**
	 * Determines if this tab contains the point in tab-folder coordinates
	 * @return true iff the tab contains the point.
	 */
	final boolean contains(int x, int y)
	{
		// The right edge stops at left+width-1, so a point on the next tab's left border belongs
		// only to that tab.
		return MathUtil.isBetween((long) left, x, left + width - 1) && MathUtil.isBetween(0L, y, parent.tabAreaHeight);
	}

	public Rectangle getBounds()
	{
		return new Rectangle(left, 0, width, parent.tabAreaHeight);
	}
}
