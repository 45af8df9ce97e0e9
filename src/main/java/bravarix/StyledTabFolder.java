package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tab folder that paints its own tab headers.
 */
public final class StyledTabFolder extends Composite
{
	// Listeners notified when the selected tab changes.
	final ChangeListenerList listeners = new ChangeListenerList();

	// The tabs, in display order.
	final List<CustomTabItem> tabList = new ArrayList<>();

	// Space around the page control
	final Margins insets = new Margins();
	private Color borderColor;
	private Color highlightColor;

	// The selected tab, or null when there are no tabs.
	@Nullable CustomTabItem selectedTab;

	// The unselected tab under the mouse pointer, which is painted highlighted.
	private @Nullable CustomTabItem hoveredTab;

	// Height of the tab header row
	int tabAreaHeight;

	// How much space above/below the text is, which is determined as a fraction of the
	// text height.
	int tabPadding;

	// Set once the folder is disposed, so that removed tabs no longer notify listeners.
	boolean disposing;

	public StyledTabFolder(@NotNull Composite parent)
	{
		// Double buffering avoids flicker, since the whole folder is repainted by paint().
		super(parent, SWT.DOUBLE_BUFFERED);
		insets.set(1, 1);
		setLayout(new TabLayout(this));

		final TabEventListener listener = new TabEventListener(this);
		addListener(SWT.Paint, listener);
		addListener(SWT.MouseDown, listener);
		addListener(SWT.MouseMove, listener);
		addListener(SWT.MouseExit, listener);
		addListener(SWT.MouseWheel, listener);
		addListener(SWT.KeyDown, listener);
		addListener(SWT.Traverse, listener);
		addListener(SWT.FocusIn, listener);
		addListener(SWT.FocusOut, listener);
		// Sets disposing, so tabs removed during disposal no longer notify listeners.
		addListener(SWT.Dispose, listener);
	}

	/**
	 * Adds a tab to the folder, and returns the tab item.
	 */
	@NotNull public CustomTabItem addTab(String text, Composite control)
	{
		final CustomTabItem item = new CustomTabItem(this, text, control);
		tabList.add(item);

		// Remove the tab when its control is disposed.
		control.addListener(SWT.Dispose, event -> item.dispose());

		// The first tab becomes selected and keeps its page visible; later pages stay hidden until
		// selected.
		if (selectedTab == null)
		{
			selectedTab = item;
			listeners.fire(this);
		}
		else
			control.setVisible(false);
		// Measures the new tab, which a later layout without flushing the cache would not.
		layout(true);
		return item;
	}

	public int getSelectionIndex()
	{
		// -1 when no tab is selected.
		return tabList.indexOf(selectedTab);
	}

	/**
	 * Sets selected tab by index.
	 * If it's already selected, nothing will happen.
	 *
	 * @param index index of tab to select.
	 * @param focus whether to set focus too.
	 */
	public void setSelection(int index, boolean focus)
	{
		// An index out of range throws IndexOutOfBoundsException from the list.
		select(tabList.get(index), focus);
	}

	/**
	 * Adds a listener invoked when the selected tab changes.
	 */
	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}

	void select(CustomTabItem item, boolean focus)
	{
		if (item == selectedTab)
			return;		// no change

		if (selectedTab != null)
			selectedTab.getControl().setVisible(false);

		selectedTab = item;

		// item must not be null; select() never clears the selection.
		selectedTab.getControl().setVisible(true);

		if (focus)
			selectedTab.getControl().setFocus();

		// The layout sizes only the selected tab's control, so the newly shown page needs a new
		// layout.
		layout(true);
		redraw();

		// Listeners run after the new page is visible and laid out.
		listeners.fire(this);
	}

	final Color getHighlightColor()
	{
		// Computed once and cached; later background changes are not picked up.
		if (highlightColor == null)
		{
			final Display display = getDisplay();
			highlightColor = Context.get().getColor(
					ColorFactory.blend(getBackground(), display.getSystemColor(SWT.COLOR_LIST_SELECTION), 0.15));
		}
		return highlightColor;
	}

	final Color getBorderColor()
	{
		if (borderColor == null)
			borderColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		return borderColor;
	}

	void paint(Event event)
	{
		final GC gc = event.gc;

		final Color savedBk = gc.getBackground();
		final Color bk = getParent().getBackground();
		final Color fg = gc.getForeground();

		final Point s = getSize();

		// The header row gets the parent's background, the page area the folder's.
		gc.setBackground(bk);
		gc.fillRectangle(0, 0, s.x, tabAreaHeight);
		gc.setBackground(savedBk);
		gc.fillRectangle(0, tabAreaHeight, s.x, s.y - tabAreaHeight);

		final boolean focus = isFocusControl();
		boolean selected;

		int cursor = 0;
		int finalY = 0;
		for (CustomTabItem item : tabList)
		{
			selected = item == this.selectedTab;
			final boolean hovered = item == hoveredTab;
			finalY = item.paint(selected, hovered, selected && focus, fg, gc);
			// After the loop, cursor is the right edge of the last tab and finalY its top: 0 if
			// selected, 1 otherwise.
			cursor = item.left+item.width;
		}

		// Close off the header row after the last tab.
		gc.setForeground(getBorderColor());
		// Starting at the last tab's top joins this line to that tab's outline. With no tabs, both
		// stay 0.
		drawVerticalLine(cursor, finalY, tabAreaHeight-1, gc);
		drawHorizontalLine(cursor, s.x, tabAreaHeight, gc);

		// draw the bounding lines.
		drawVerticalLine(0, tabAreaHeight, s.y-2, gc);
		drawVerticalLine(s.x-1, tabAreaHeight, s.y-2, gc);
		drawHorizontalLine(0, s.x-1, s.y-1, gc);
	}

	final void drawHorizontalLine(int x1, int x2, int y, GC gc)
	{
		gc.drawLine(x1, y, x2, y);
	}

	final void drawVerticalLine(int x, int y1, int y2, GC gc)
	{
		gc.drawLine(x, y1, x, y2);
	}

	void setHoveredTab(@Nullable CustomTabItem tab)
	{
		// This runs on every mouse move, so only an actual change triggers a redraw.
		if (tab == hoveredTab)
			return;

		this.hoveredTab = tab;
		redraw();
	}
}
