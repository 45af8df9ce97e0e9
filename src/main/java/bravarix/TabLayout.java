package bravarix;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class TabLayout extends Layout
{
	final StyledTabFolder owner;

	TabLayout(StyledTabFolder owner)
	{
		this.owner = owner;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
	{
		// Text is re-measured only when the cache is flushed.
		if (flushCache)
			measureTabs();

		// An empty folder asks for no space.
		if (owner.tabList.isEmpty())
			return new Point(0, 0);

		final Point max = new Point(0, 0);		// max x,y
		final Point total = new Point(0, 0);	// total x, max y
		accumulateSizes(max, total);

		// Padding is a quarter of the tallest title; e.g. height 16 gives padding 4 and a header
		// of 24.
		owner.tabPadding = total.y / 4;

		// We need enough space to hold the N padded tabs (laid out horizontally),
		// plus the largest control height.
		max.x = Math.max(max.x + owner.insets.left + owner.insets.right, total.x + 2*owner.tabPadding*owner.tabList.size());
		// Height is the tallest control plus the header row and the insets.
		max.y += total.y + 2*owner.tabPadding + owner.insets.top + owner.insets.bottom;
		return max;
	}

	@Override
	protected void layout(Composite composite, boolean flushCache)
	{
		// Without a selected tab there is no control to place, so nothing is laid out.
		if (owner.tabList.isEmpty() || owner.selectedTab == null) return;

		if (flushCache)
			measureTabs();

		final Point size = composite.getSize();

		final Point max = new Point(0, 0);		// max x,y
		final Point total = new Point(0, 0);	// total x, max y
		accumulateSizes(max, total);
		// Same padding as computeSize(), so the header height matches the requested size.
		owner.tabPadding = total.y / 4;
		owner.tabAreaHeight = total.y + 2*owner.tabPadding;
		int cursor = 0;

		// Set the tab positions
		for (CustomTabItem item : owner.tabList)
		{
			item.layoutAt(cursor);
			cursor += item.width;
		}

		// Set the control position and size for the selected item
		LayoutUtil.setBounds(owner.insets.left, owner.tabAreaHeight+owner.insets.top,
				size.x - owner.insets.left - owner.insets.right,
				size.y - owner.tabAreaHeight-owner.insets.top - owner.insets.bottom,
				owner.selectedTab.control);
	}

	private void measureTabs()
	{
		final GC gc = new GC(owner);
		try
		{
			for (CustomTabItem item : owner.tabList)
				item.measure(gc);
		}
		finally
		{
			// The GC is released even if measuring throws.
			gc.dispose();
		}
	}

	/**
	 * Determines sizes
	 * @param max the max x,y
	 * @param total the total x, and max y.
	 */
	private void accumulateSizes(Point max, Point total)
	{
		// We need enough space to hold the N tabs (laid out horizontally),
		// plus the largest control height.
		for (CustomTabItem item : owner.tabList)
		{
			max.x = Math.max(max.x, item.minSize.x);
			max.y = Math.max(max.y, item.minSize.y);

			total.x += item.textSize.x;
			total.y = Math.max(total.y, item.textSize.y);
		}
	}
}
