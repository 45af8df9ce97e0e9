package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A custom-drawn, scrolling list of graph items on a canvas, with a multiple selection, a focused item, keyboard
 * navigation and a pop-up menu from a {@link MenuProvider}. Each paint lays out the visible rows
 * ({@link #prepareRows}) and paints them ({@link #paintRows}); a change of selection by the user is sent to the
 * control's {@code SWT.Selection} listeners.
 */
public class CustomListControl {

	/**
	 * The row under a point: its item and its index in the list.
	 */
	public static final class RowHit {
		private final Object item;
		private final Integer index;

		public RowHit(@NotNull Object item, int index) {
			this.item = item;
			this.index = index;
		}

		@NotNull
		public Object getItem() {
			return item;
		}

		@NotNull
		public Integer getIndex() {
			return index;
		}
	}

	private final Canvas canvas;
	private final int rowHeight;
	private List<GraphItem> items = Collections.emptyList();
	private int topIndex;
	@Nullable
	private MenuProvider menuProvider;
	@Nullable
	private Point menuLocation;

	protected Set<GraphItem> selectedItems = new LinkedHashSet<>();
	@Nullable
	protected GraphItem selectedItem;
	protected int selectedIndex;
	@Nullable
	protected GraphItem focusedItem;

	public CustomListControl(@NotNull Composite parent) {
		// The paint handler fills the whole client area itself before drawing rows, so the canvas
		// need not clear it first.
		canvas = new Canvas(parent, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		final GC gc = new GC(canvas);
		// Three pixels of padding above and below the text, matching the y + 3 in paintItem; a
		// 15-pixel font gives 21-pixel rows.
		rowHeight = gc.getFontMetrics().getHeight() + 6;
		gc.dispose();
		canvas.addListener(SWT.Paint, this::paint);
		canvas.addListener(SWT.Resize, e -> updateScrollBar());
		canvas.addListener(SWT.MouseDown, this::mouseDown);
		canvas.addListener(SWT.KeyDown, this::handleKeyEvent);
		// The selection colours depend on whether the canvas has the focus, so a change of focus
		// must repaint.
		canvas.addListener(SWT.FocusIn, e -> canvas.redraw());
		canvas.addListener(SWT.FocusOut, e -> canvas.redraw());
		canvas.getVerticalBar().addListener(SWT.Selection, e -> {
			topIndex = canvas.getVerticalBar().getSelection();
			canvas.redraw();
		});
		canvas.addListener(SWT.MenuDetect, e -> {
			// Only a mouse-opened menu gets a point; from the keyboard the provider is given null.
			menuLocation = e.detail == SWT.MENU_MOUSE ? canvas.toControl(e.x, e.y) : null;
		});
		final Menu menu = new Menu(canvas);
		menu.addListener(SWT.Show, e -> {
			// The menu is rebuilt from the provider on every show; without a provider it opens
			// empty.
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			if (menuProvider != null) {
				menuProvider.fillMenu(menu, menuLocation);
			}
		});
		menu.addListener(SWT.Hide, e -> {
			if (menuProvider != null) {
				menuProvider.onMenuHidden(menu);
			}
		});
		canvas.setMenu(menu);
	}

	@NotNull
	public Control getControl() {
		return canvas;
	}

	public void addListener(int eventType, @NotNull Listener listener) {
		canvas.addListener(eventType, listener);
	}

	public void setMenuProvider(@Nullable MenuProvider menuProvider) {
		this.menuProvider = menuProvider;
	}

	@Nullable
	public MenuProvider getMenuProvider() {
		return menuProvider;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	@NotNull
	public List<GraphItem> getItems() {
		return items;
	}

	/**
	 * Shows new items. The selection is worked out by {@link #updateSelection} from the marked items (and, in
	 * subclasses, from the old selection); the user's listeners are not told.
	 */
	public void setItems(@NotNull List<? extends GraphItem> newItems, @NotNull List<GraphItem> markers) {
		// The copy is made before items is replaced, so updateSelection still sees the old list in
		// items and the new one as its argument.
		final List<GraphItem> list = new ArrayList<>(newItems);
		final SelectionResult result = updateSelection(list, markers);
		items = list;
		//noinspection unchecked
		selectedItems = new LinkedHashSet<>((Set<GraphItem>) result.getFirst());
		reset();
		updateScrollBar();
		// The second value of the result says whether to scroll the focused item into view.
		if ((Boolean) result.getSecond()) {
			reveal(selectedIndex);
		}
		canvas.redraw();
	}

	/**
	 * The new selection for new items: the marked items that are among them, focused on the first; the second value
	 * says whether to scroll to it.
	 */
	protected SelectionResult updateSelection(@NotNull List<GraphItem> newItems, List<GraphItem> markers) {
		final Set<GraphItem> selection = new LinkedHashSet<>();
		for (GraphItem marker : markers) {
			// Markers missing from the new items are dropped; their order is kept, so the first
			// remaining marker becomes the focused item.
			if (newItems.contains(marker)) {
				selection.add(marker);
			}
		}
		selectedItem = selection.isEmpty() ? null : selection.iterator().next();
		// With nothing selected the keyboard anchor is row 0.
		selectedIndex = selectedItem != null ? newItems.indexOf(selectedItem) : 0;
		focusedItem = selectedItem;
		return new SelectionResult(selection, true);
	}

	/**
	 * The selected items in list order.
	 */
	@NotNull
	public List<GraphItem> getSelectedItems() {
		final List<GraphItem> result = new ArrayList<>();
		for (GraphItem item : items) {
			if (selectedItems.contains(item)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * The focused item of the selection, or null.
	 */
	@Nullable
	public GraphItem getSelectedItem() {
		return selectedItem;
	}

	/**
	 * The row at a point in control coordinates.
	 */
	@Nullable
	public RowHit getItemAt(int x, int y) {
		// Negative y is handled apart because integer division truncates toward zero: y = -5 would
		// otherwise hit the top row. With rowHeight 21, topIndex 10 and y 50 this gives row 12.
		final int index = y < 0 ? -1 : topIndex + y / rowHeight;
		return index >= 0 && index < items.size() ? new RowHit(items.get(index), index) : null;
	}

	/**
	 * Selects the row at the index as the user would, telling the selection listeners.
	 */
	public void select(int index) {
		// Never extends or toggles; the selection becomes this one row.
		setSelection(index, false, false);
	}

	/**
	 * Called before each paint with the indexes of the first and last visible rows in the list.
	 */
	protected void prepareRows(int firstIndex, int lastIndex, List displayElements, int w, int h, GC gc, Event event) {
	}

	/**
	 * Paints the visible rows from the top of the control; the fifth value is the row height. Colours: text,
	 * secondary text, selected text, selection background, background, lines.
	 */
	protected void paintRows(List displayElements, Set selected, int w, int h, int rowHeight, boolean focused, Color text, Color secondaryText, Color selectedText, Color selectionBackground, Color background, Color line, GC gc, Event event) {
		for (int i = 0; i < displayElements.size(); i++) {
			final boolean isSelected = selected.contains(displayElements.get(i));
			gc.setBackground(isSelected ? selectionBackground : background);
			gc.setForeground(isSelected ? selectedText : text);
			final Rectangle bounds = new Rectangle(0, i * rowHeight, w, rowHeight);
			gc.fillRectangle(bounds);
			paintItem(displayElements.get(i), topIndex + i, new PaintArea(gc, bounds), isSelected ? PaintMode.SELECTED : PaintMode.NORMAL);
		}
	}

	protected void paintItem(Object item, int index, PaintArea area, PaintMode mode) {
		area.gc.drawText(String.valueOf(item), area.bounds.x + 3, area.bounds.y + 3, true);
	}

	/**
	 * Called when the items change, before they are painted.
	 */
	protected void reset() {
	}

	public void handleKeyEvent(Event e) {
		if (items.isEmpty()) {
			return;
		}
		// One row fewer than fit, at least 1, so a row of context stays: a height of 210 with
		// 21-pixel rows pages by 9.
		final int page = Math.max(1, canvas.getClientArea().height / rowHeight - 1);
		final boolean extend = (e.stateMask & SWT.SHIFT) != 0;
		switch (e.keyCode) {
			case SWT.ARROW_UP -> setSelection(Math.max(0, selectedIndex - 1), extend, false);
			case SWT.ARROW_DOWN -> setSelection(Math.min(items.size() - 1, selectedIndex + 1), extend, false);
			case SWT.PAGE_UP -> setSelection(Math.max(0, selectedIndex - page), extend, false);
			case SWT.PAGE_DOWN -> setSelection(Math.min(items.size() - 1, selectedIndex + page), extend, false);
			case SWT.HOME -> setSelection(0, extend, false);
			case SWT.END -> setSelection(items.size() - 1, extend, false);
			default -> {
				// MOD1+A selects everything but leaves the focused item and the anchor index as
				// they were.
				if (e.keyCode == 'a' && (e.stateMask & SWT.MOD1) != 0) {
					selectedItems = new LinkedHashSet<>(items);
					canvas.redraw();
					notifySelection();
				}
			}
		}
	}

	private void mouseDown(Event e) {
		canvas.setFocus();
		final RowHit hit = getItemAt(e.x, e.y);
		// A right-click on a selected row keeps the whole selection so the menu acts on it; a
		// right-click elsewhere selects that row. Buttons above 3 are ignored.
		if (hit == null || e.button > 3 || (e.button == 3 && selectedItems.contains(hit.getItem()))) {
			return;
		}
		// Shift extends from the anchor; toggling is only for the left button with MOD1.
		setSelection(hit.getIndex(), (e.stateMask & SWT.SHIFT) != 0, e.button == 1 && (e.stateMask & SWT.MOD1) != 0);
	}

	private void setSelection(int index, boolean extend, boolean toggle) {
		final GraphItem item = items.get(index);
		if (extend) {
			// The anchor is the last index set without Shift, since extending never moves
			// selectedIndex.
			final int anchor = Math.min(selectedIndex, items.size() - 1);
			// Both ends are inclusive: anchor 5 and index 2 select items 2 to 5.
			selectedItems = new LinkedHashSet<>(items.subList(Math.min(anchor, index), Math.max(anchor, index) + 1));
		} else if (toggle) {
			// A toggled-off item still becomes selectedItem and focusedItem.
			if (!selectedItems.remove(item)) {
				selectedItems.add(item);
			}
		} else {
			selectedItems = new LinkedHashSet<>(Collections.singleton(item));
		}
		if (!extend) {
			selectedIndex = index;
		}
		selectedItem = item;
		focusedItem = item;
		// The scroll position is set before the redraw so the paint uses the new topIndex.
		reveal(index);
		canvas.redraw();
		notifySelection();
	}

	private void notifySelection() {
		final Event event = new Event();
		// Listeners get only the focused item here; the full selection comes from
		// getSelectedItems.
		event.data = selectedItem;
		canvas.notifyListeners(SWT.Selection, event);
	}

	private void reveal(int index) {
		final int visible = Math.max(1, canvas.getClientArea().height / rowHeight);
		if (index < topIndex) {
			topIndex = index;
		} else if (index >= topIndex + visible) {
			// The row goes to the bottom: 10 visible rows and index 25 give topIndex 16.
			topIndex = index - visible + 1;
		}
		updateScrollBar();
	}

	private void updateScrollBar() {
		final int visible = Math.max(1, canvas.getClientArea().height / rowHeight);
		// min before max: the last page stays full (30 items and 10 visible allow at most 20), and
		// with fewer items than fit topIndex is 0.
		topIndex = Math.max(0, Math.min(topIndex, items.size() - visible));
		final ScrollBar bar = canvas.getVerticalBar();
		// The maximum is at least 1 even for an empty list, and the thumb never exceeds it.
		bar.setValues(topIndex, 0, Math.max(items.size(), 1), Math.min(visible, Math.max(items.size(), 1)), 1, visible);
	}

	private void paint(Event e) {
		final GC gc = e.gc;
		final Display display = canvas.getDisplay();
		final Rectangle area = canvas.getClientArea();
		final Color background = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		gc.setBackground(background);
		gc.fillRectangle(area);
		if (items.isEmpty()) {
			return;
		}
		final int first = Math.min(topIndex, items.size() - 1);
		// Includes a partly visible last row: a height of 50 with 21-pixel rows paints first to
		// first + 2.
		final int last = Math.min(items.size() - 1, first + area.height / rowHeight);
		final boolean focused = canvas.isFocusControl();
		prepareRows(first, last, items, area.width, area.height, gc, e);
		// The selection colours fall back to plain ones while the canvas lacks the focus.
		paintRows(items.subList(first, last + 1), selectedItems, area.width, area.height, rowHeight, focused,
				display.getSystemColor(SWT.COLOR_LIST_FOREGROUND),
				display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW),
				display.getSystemColor(focused ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND),
				display.getSystemColor(focused ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_LIGHT_SHADOW),
				background,
				display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW),
				gc, e);
	}
}
