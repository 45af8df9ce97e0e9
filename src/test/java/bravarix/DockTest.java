/*
 * Opens the full main window on a one-commit repository through Main's own setup calls and drives
 * its dock with synthetic mouse events, menu selections and posted keys. Tab groups are found by
 * searching the shell for DockTabItem in widget order, so each lookup sees the layout as it is
 * after the last change; the first group starts with Commits and the second with File List.
 * dispatch runs between steps so that layout, focus and painting settle before the assertions read
 * sizes or visibility.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The window's dock as Main builds it, |[Commits Stashes] [File List, File Tree]|, and the own-painted tab folder its tab groups use. */
class DockTest {
	@TempDir
	Path dir;

	private Display display;
	private Shell shell;

	@BeforeEach
	void openWindow() throws Exception {
		// Settings live in .git/settings inside the temporary repository.
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, dir.resolve(".git/settings").toString());
		try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
			Files.writeString(dir.resolve("a.txt"), "one\n");
			git.add().addFilepattern(".").call();
			git.commit().setMessage("First").call();
		}
		display = Display.getDefault();
		Context.init(display);
		SharedRepositoryPool pool = new SharedRepositoryPool();
		ViewModel model = new ViewModel(new BlameCache(), new TopicRouter(), () -> new DateFormatProvider.Formats("yyyy-MM-dd"), new SettingsBuilder());
		shell = Main.createWindow(display, dir);
		// Each background task from the services runs on a new thread.
		Context context = new Context(() -> shell, dir, Main.createServices(dir, model, task -> new Thread(task).start()));
		Main.openView(shell, context, pool, Main.createAccelerators(dir.resolve(".git/settings")));
		shell.setSize(800, 600);
		shell.open();
		dispatch();
	}

	@AfterEach
	void close() {
		display.dispose();
		System.clearProperty(Preferences.SETTINGS_DIR_PROPERTY);
	}

	private void dispatch() {
		// Dispatches events for 200 ms; when none is queued it flushes pending paints instead of
		// sleeping.
		long end = System.currentTimeMillis() + 200;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.update();
			}
		}
	}

	private List<DockTabItem> groups() {
		return ConfigureRefGroupsDialogTest.find(shell, DockTabItem.class, new ArrayList<>());
	}

	/** The own-painted folder of the tab group. */
	private static StyledTabFolder folder(DockTabItem group) {
		// Relies on the folder being the group's first child.
		return (StyledTabFolder) group.getChildren()[0];
	}

	private void send(Control control, int type, int x, int y) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		event.button = 1;
		// notifyListeners hands the event straight to the control's listeners, with button 1 and
		// coordinates relative to that control.
		control.notifyListeners(type, event);
	}

	@Test
	void viewMenuHidesTheFocusedPanel() {
		Control commits = groups().get(0).getItem().getControl();
		assertEquals("Commits", groups().get(0).getItem().getId());
		commits.setFocus();
		dispatch();
		Menu menu = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("&View")).findFirst().orElseThrow().getMenu();
		MenuItem hide = Arrays.stream(menu.getItems()).filter(i -> i.getText().startsWith("Hide Focused Panel")).findFirst().orElseThrow();
		hide.notifyListeners(SWT.Selection, new Event());
		dispatch();
		assertFalse(commits.isVisible());
		// With Commits hidden, Stashes leads the first group as its only remaining tab.
		assertEquals("Stashes", groups().get(0).getItem().getId());
		assertEquals(1, folder(groups().get(0)).tabList.size());

		// a maximised panel hides too, and the others show again without it
		Control stashes = groups().get(0).getItem().getControl();
		int count = groups().size();
		// Double-clicking the tab strip at (5, 5) maximises the group; hiding the maximised panel
		// then brings the others back, one group fewer than before.
		send(folder(groups().get(0)), SWT.MouseDoubleClick, 5, 5);
		dispatch();
		stashes.setFocus();
		hide.notifyListeners(SWT.Selection, new Event());
		dispatch();
		assertFalse(stashes.isVisible());
		assertEquals(count - 1, groups().size());
	}

	@Test
	void doubleClickOnATabMaximisesAndRestores() {
		Control commits = groups().get(0).getItem().getControl();
		Control fileList = groups().get(1).getItem().getControl();
		int width = fileList.getSize().x;
		int count = groups().size();
		// Maximising the second group leaves it as the only group, and File List grows by more
		// than 200 pixels in the 800-pixel-wide window.
		send(folder(groups().get(1)), SWT.MouseDoubleClick, 5, 5);
		dispatch();
		assertEquals(1, groups().size());
		assertFalse(commits.isVisible());
		assertTrue(fileList.isVisible() && fileList.getSize().x > width + 200);

		send(folder(groups().get(0)), SWT.MouseDoubleClick, 5, 5);
		dispatch();
		assertEquals(count, groups().size());
		assertTrue(commits.isVisible());
		// The restored width may differ from the old one by up to 4 pixels.
		assertEquals(width, fileList.getSize().x, 4);
	}

	@Test
	void draggingATabOntoAnotherGroupMovesItThere() {
		StyledTabFolder from = folder(groups().get(0));
		int tabs = folder(groups().get(1)).tabList.size();
		Rectangle tab = ((CustomTabItem) from.tabList.get(1)).getBounds();
		// Pressing on tab 1 already selects Stashes, before any drag begins.
		send(from, SWT.MouseDown, tab.x + 5, tab.y + 5);
		assertEquals("Stashes", groups().get(0).getItem().getId());
		// Converts the point (50, 100) inside group 1 into coordinates relative to the source
		// folder, because every event of the drag goes to that folder.
		Point target = from.toControl(groups().get(1).toDisplay(50, 100));
		// The drag moves first within the tab, then to the target, and is released there.
		send(from, SWT.MouseMove, tab.x + 20, tab.y + 5);
		send(from, SWT.MouseMove, target.x, target.y);
		send(from, SWT.MouseUp, target.x, target.y);
		dispatch();

		assertEquals("Stashes", groups().get(1).getItem().getId());
		assertEquals(tabs + 1, folder(groups().get(1)).tabList.size());
		assertEquals("Commits", groups().get(0).getItem().getId());
		assertEquals(1, folder(groups().get(0)).tabList.size());
	}

	@Test
	void ownPaintedTabsSwitchByClickAndKeys() {
		Shell parent = new Shell(display);
		parent.setLayout(new FillLayout());
		// The click and key checks below depend on create giving the own-painted StyledTabFolder.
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

		// Posted keys reach the focused control, so the folder takes focus first.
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
		// Disposing the selected tab, which is the last one, leaves index 1, Second, selected.
		assertEquals(1, folder.getSelectedIndex());
		assertTrue(second.isVisible());
		assertFalse(third.getPage().isVisible());
	}

	private void post(int type, int key) {
		Event event = new Event();
		event.type = type;
		event.keyCode = key;
		// display.post sends a real OS event and returns false if it could not be posted; dispatch
		// then lets it arrive before the caller's assertions.
		assertTrue(display.post(event));
		dispatch();
	}
}
