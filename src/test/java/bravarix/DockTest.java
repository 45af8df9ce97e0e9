package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The dock, laid out as |[a] -[b c] [d]-|, and the own-painted tab folder its tab groups use. */
class DockTest {
	private Display display;
	private Shell shell;
	private DockManager manager;
	private final Map<String, Text> panels = new HashMap<>();

	@BeforeEach
	void openDock() {
		display = Display.getDefault();
		Context.init(display);
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		manager = new DockManager(shell);
		for (String id : new String[] {"a", "b", "c", "d"}) {
			Text text = new Text(shell, SWT.MULTI);
			panels.put(id, text);
			manager.addItem(new DockItemInfo(id, "Panel " + id, true, false), text, null);
		}
		LayoutNode layout = LayoutFactory.create();
		layout.addItem("a", 300, 600, true);
		LayoutNode right = layout.addNode(false);
		right.addItem("b", 500, 400, true).addLeaf("c", 500, 400, true);
		right.addItem("d", 500, 200, true);
		manager.setLayout(layout);
		shell.setSize(800, 600);
		shell.open();
		dispatch();
	}

	@AfterEach
	void close() {
		Context.init(null);
		display.dispose();
	}

	private void dispatch() {
		long end = System.currentTimeMillis() + 200;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.update();
			}
		}
	}

	/** The own-painted folder showing the panel's tab. */
	private StyledTabFolder folderOf(String id) {
		return (StyledTabFolder) panels.get(id).getParent().getParent();
	}

	private void send(Control control, int type, int x, int y) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		event.button = 1;
		control.notifyListeners(type, event);
	}

	@Test
	void hidesTheFocusedItem() {
		panels.get("b").setFocus();
		dispatch();
		assertSame(panels.get("b"), display.getFocusControl());
		manager.toggleActive();
		dispatch();
		assertFalse(panels.get("b").isVisible());
		assertTrue(panels.get("c").isVisible());
		assertEquals(1, folderOf("c").tabList.size());
		assertTrue(panels.get("a").isVisible() && panels.get("d").isVisible());
	}

	@Test
	void doubleClickOnATabMaximisesAndRestores() {
		int width = panels.get("a").getSize().x;
		send(folderOf("d"), SWT.MouseDoubleClick, 5, 5);
		dispatch();
		assertFalse(panels.get("a").isVisible() || panels.get("b").isVisible());
		assertTrue(panels.get("d").isVisible());
		assertTrue(panels.get("d").getSize().x > 700);

		send(folderOf("d"), SWT.MouseDoubleClick, 5, 5);
		dispatch();
		assertTrue(panels.get("a").isVisible() && panels.get("b").isVisible());
		assertEquals(width, panels.get("a").getSize().x, 4);
		assertTrue(panels.get("d").getSize().x < 700);
	}

	@Test
	void draggingATabOntoAnotherGroupMovesItThere() {
		StyledTabFolder from = folderOf("b");
		Rectangle tab = ((CustomTabItem) from.tabList.get(1)).getBounds();
		send(from, SWT.MouseDown, tab.x + 5, tab.y + 5);
		assertTrue(panels.get("c").isVisible());
		Point target = from.toControl(folderOf("a").toDisplay(50, 100));
		send(from, SWT.MouseMove, tab.x + 20, tab.y + 5);
		send(from, SWT.MouseMove, target.x, target.y);
		send(from, SWT.MouseUp, target.x, target.y);
		dispatch();

		assertSame(folderOf("a"), folderOf("c"));
		assertTrue(panels.get("c").isVisible());
		assertFalse(panels.get("a").isVisible());
		assertEquals(1, folderOf("b").tabList.size());
		assertTrue(panels.get("b").isVisible());
	}

	@Test
	void ownPaintedTabsSwitchByClickAndKeys() {
		Shell parent = new Shell(display);
		parent.setLayout(new FillLayout());
		TabFolderWrapper folder = TabFolderWrapper.create(parent);
		assertTrue(folder.getControl() instanceof StyledTabFolder);
		int[] changes = {0};
		folder.addChangeListener(source -> changes[0]++);
		Composite first = folder.addPage("First");
		Composite second = folder.addPage("Second");
		TabItemHandle third = folder.addPageHandle("Third");
		parent.setBounds(0, 0, 400, 300);
		parent.open();
		dispatch();
		StyledTabFolder tabs = (StyledTabFolder) folder.getControl();

		Rectangle tab = ((CustomTabItem) tabs.tabList.get(1)).getBounds();
		send(tabs, SWT.MouseDown, tab.x + tab.width / 2, tab.y + tab.height / 2);
		assertEquals(1, folder.getSelectedIndex());
		assertTrue(second.isVisible() && !first.isVisible());

		tabs.forceFocus();
		dispatch();
		post(SWT.KeyDown, SWT.ARROW_RIGHT);
		post(SWT.KeyUp, SWT.ARROW_RIGHT);
		assertEquals(2, folder.getSelectedIndex());
		assertTrue(third.getPage().isVisible());
		post(SWT.KeyDown, SWT.ARROW_LEFT);
		post(SWT.KeyUp, SWT.ARROW_LEFT);
		assertEquals(1, folder.getSelectedIndex());
		assertEquals(4, changes[0]);

		// Removing the selected tab shows the next one and no longer the removed page.
		folder.setSelectedIndex(2);
		third.dispose();
		assertEquals(1, folder.getSelectedIndex());
		assertTrue(second.isVisible());
		assertFalse(third.getPage().isVisible());
	}

	private void post(int type, int key) {
		Event event = new Event();
		event.type = type;
		event.keyCode = key;
		assertTrue(display.post(event));
		dispatch();
	}
}
