/*
 * Builds the repository window the way `Main` does, over a temporary repository with two commits.
 * `a.txt` gains a line in the second commit, while `src/c.txt` and `src/main/b.txt` exist only
 * from the first. The settings directory is moved under the repository's `.git` through a system
 * property, which `tearDown` clears again. Tests drive widgets by firing Selection and Show events
 * straight at items and menus. Tasks run on plain new threads, so results arrive late; `waitFor`
 * pumps the display until a condition holds. `at` treats a commit as reached once the model's ref
 * matches it and blame line infos exist.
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
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The repository window as Main builds it: toolbar modes and back/forward, the menu bar's dialogs and panels. */
class WindowTest {
	@TempDir
	Path dir;

	private RevCommit first, second;
	private Display display;
	private Shell shell;
	private ViewModel model;
	private Context context;

	@BeforeEach
	void setUp() throws Exception {
		// This is set before any window or service is built, so settings are read and written
		// inside the temporary repository.
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, dir.resolve(".git/settings").toString());
		try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call()) {
			Files.writeString(dir.resolve("a.txt"), "one\n");
			Files.createDirectories(dir.resolve("src/main"));
			Files.writeString(dir.resolve("src/main/b.txt"), "b\n");
			Files.writeString(dir.resolve("src/c.txt"), "c\n");
			git.add().addFilepattern(".").call();
			first = git.commit().setMessage("First").call();
			// The second commit changes only `a.txt`, so both commits hold a version of the file
			// the tests open.
			Files.writeString(dir.resolve("a.txt"), "one\ntwo\n");
			git.add().addFilepattern(".").call();
			second = git.commit().setMessage("Second").call();
		}
		display = Display.getDefault();
		Context.init(display);
		final SharedRepositoryPool pool = new SharedRepositoryPool();
		// Each task starts its own thread, so blame finishes off the UI thread and tests must poll
		// for it.
		final TaskRunner runner = task -> new Thread(task).start();
		model = new ViewModel(new BlameCache(), new TopicRouter(), () -> new DateFormatProvider.Formats("yyyy-MM-dd"), new SettingsBuilder());
		// The order matters: first the shell, then a context whose services share this model and
		// runner, then the view with accelerators loaded from the same settings directory.
		shell = Main.createWindow(display, dir);
		context = new Context(() -> shell, dir, Main.createServices(dir, model, runner));
		Main.openView(shell, context, pool, Main.createAccelerators(dir.resolve(".git/settings")));
		shell.open();
	}

	@AfterEach
	void tearDown() {
		display.dispose();
		System.clearProperty(Preferences.SETTINGS_DIR_PROPERTY);
	}

	/** The mode buttons switch the model's view; origins stay disabled with the model's reason; back and forward step through the opened files, Back's arrow lists where it returns to. */
	@Test
	void toolbarSwitchesModesAndStepsBackAndForward() throws Exception {
		// Log mode selects its button and leaves Origins disabled, with the model's reason in the
		// tooltip.
		click(tool("Log"));
		assertEquals(HistoryMode.log, model.getView());
		assertTrue(tool("Log").getSelection());
		assertFalse(tool("Origins").isEnabled());
		assertTrue(tool("Origins").getToolTipText().contains("switch to Blame+Origins"), tool("Origins").getToolTipText());
		click(tool("Blame+Origins"));
		assertEquals(HistoryMode.blameOrigin, model.getView());
		assertFalse(tool("Log").getSelection());
		assertTrue(tool("Origins").getToolTipText().contains("evaluated first"));

		assertFalse(tool("Back").isEnabled());
		// `open` registers `a.txt` at the second commit and waits for its blame. `go` then moves
		// to the first commit within that history, which gives Back one entry.
		open(second);
		go(first);
		waitFor(() -> tool("Back").isEnabled());
		final List<Menu> shown = new ArrayList<>();
		// The filter records every menu that gets shown, which is how the dropdown opened from
		// Back's arrow is found.
		display.addFilter(SWT.Show, e -> {
			if (e.widget instanceof Menu menu) {
				shown.add(menu);
			}
		});
		final Event arrow = new Event();
		// Setting the detail to `SWT.ARROW` makes the Selection event act as a click on the
		// dropdown arrow instead of the button.
		arrow.detail = SWT.ARROW;
		tool("Back").notifyListeners(SWT.Selection, arrow);
		waitFor(() -> !shown.isEmpty());
		assertEquals(1, shown.get(0).getItemCount());
		// The single entry is the second commit, whose label ends with its message.
		assertTrue(shown.get(0).getItem(0).getText().endsWith(") Second"), shown.get(0).getItem(0).getText());
		shown.get(0).setVisible(false);
		click(tool("Back"));
		// Going back reaches the second commit and enables Forward. Forward then returns to the
		// first commit, the newest entry, so Forward turns disabled again.
		waitFor(() -> at(second) && tool("Forward").isEnabled());
		click(tool("Forward"));
		waitFor(() -> at(first));
		assertFalse(tool("Forward").isEnabled());
	}

	/** File|Open opens the search dialog, Tools|Customize Accelerators its dialog; Hide Focused Panel carries its default key; the panels list HEAD's commits and files, the tree under their folders. */
	@Test
	void menuOpensDialogsWithTheManagersAccelerators() {
		click(menu("File", "Open..."));
		assertTrue(Arrays.stream(display.getShells()).anyMatch(s -> "Open".equals(s.getText())));
		click(menu("Tools", "Customize"));
		// The dialog is identified by its `dialogId` data value rather than by its title.
		assertTrue(Arrays.stream(shell.getShells()).anyMatch(s -> "scCustomizeAccelerators".equals(s.getData("dialogId"))));
		// With no customization, the item carries Ctrl+Shift+F4 both as its accelerator and as the
		// text after its tab.
		assertEquals(SWT.CTRL | SWT.SHIFT | SWT.F4, menu("View", "Hide Focused Panel").getAccelerator());
		assertTrue(menu("View", "Hide Focused Panel").getText().endsWith("\tCtrl+Shift+F4"));
		// No view that shows changes has the focus yet, so Next Change is disabled.
		assertFalse(menu("View", "Next Change").isEnabled());

		final List<String> texts = new ArrayList<>();
		// Collects the first column of every table in the window. Commits show as 7-character
		// abbreviations and files as paths relative to the repository.
		for (org.eclipse.swt.widgets.Table table : ConfigureRefGroupsDialogTest.find(shell, org.eclipse.swt.widgets.Table.class, new ArrayList<>())) {
			Arrays.stream(table.getItems()).forEach(item -> texts.add(item.getText(0)));
		}
		assertTrue(texts.containsAll(List.of(second.abbreviate(7).name(), first.abbreviate(7).name(), "a.txt", "src/main/b.txt")), texts.toString());
		// The file tree is taken to be the one with two root items, `a.txt` and `src`.
		final org.eclipse.swt.widgets.Tree files = ConfigureRefGroupsDialogTest.find(shell, org.eclipse.swt.widgets.Tree.class, new ArrayList<>()).stream()
				.filter(tree -> tree.getItemCount() == 2).findFirst().orElseThrow();
		assertEquals("a.txt", files.getItem(0).getText());
		final org.eclipse.swt.widgets.TreeItem src = files.getItem(1);
		// Under `src` the order is `c.txt`, then the folder `main` holding `b.txt`.
		assertEquals("src [c.txt, main [b.txt]]", src.getText() + " [" + src.getItem(0).getText() + ", " + src.getItem(1).getText() + " ["
				+ src.getItem(1).getItem(0).getText() + "]]");
	}

	/** Previous/Next Change step the changes of the focused view that shows them, and refuse while none has the focus. */
	@Test
	void previousAndNextChangeStepTheFocusedViewsChanges() {
		final List<Integer> steps = new ArrayList<>();
		final org.eclipse.swt.widgets.Text view = new org.eclipse.swt.widgets.Text(shell, SWT.NONE);
		// The stepper records each direction. It returns true only on its first call: after the
		// add, the size is 1 and then 2, so Next gets true and Previous gets false.
		context.getAppContext().getCommits().show(view, direction -> steps.add(direction) && steps.size() < 2);
		shell.forceActive();
		// `setFocus` is retried until it returns true, which needs the shell to be active first.
		waitFor(view::setFocus);
		waitFor(() -> menu("View", "Next Change").isEnabled());
		click(menu("View", "Next Change"));
		click(menu("View", "Previous Change"));
		assertEquals(List.of(1, -1), steps);
		// Previous Change stays enabled even though the last step returned false.
		assertTrue(menu("View", "Previous Change").isEnabled());
		// Once the focused view is gone, no view has the focus, so Next Change turns disabled
		// again.
		view.dispose();
		assertFalse(menu("View", "Next Change").isEnabled());
	}

	private void open(RevCommit commit) {
		context.register(dir, ref(commit), null);
		waitFor(() -> at(commit));
	}

	/** Moves to the file at the commit as the views do, within the opened file's history. */
	private void go(RevCommit commit) throws Exception {
		// Blame is computed right here, with a repository opened just for this call and closed by
		// the try block.
		model.setBlamePosition(new BlamePosition(RepoContext.of(null, null, new RepoPath(dir), null), ref(commit)), null, false, false);
		try (Git git = Git.open(dir.toFile())) {
			BlameController.update(model, new GitRepo(git.getRepository()));
		}
	}

	private static RepoRef ref(RevCommit commit) {
		return new RepoRef(ShaUtil.fromObjectId(commit), TreePath.of("a.txt"));
	}

	private boolean at(RevCommit commit) {
		// The line infos must be present as well, because a matching position alone does not mean
		// blame has finished.
		return model.getBlamePosition().getRef().equals(ref(commit)) && model.getBlameLineInfos() != null;
	}

	private ToolItem tool(String text) {
		for (ToolBar bar : ConfigureRefGroupsDialogTest.find(shell, ToolBar.class, new ArrayList<>())) {
			for (ToolItem item : bar.getItems()) {
				if (item.getText().equals(text)) {
					return item;
				}
			}
		}
		throw new AssertionError(text);
	}

	private MenuItem menu(String title, String text) {
		// Titles are compared with the `&` mnemonic markers removed.
		final Menu menu = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals(title))
				.findFirst().orElseThrow().getMenu();
		// Firing Show lets the menu refresh its items and their enabled state before they are
		// looked up.
		menu.notifyListeners(SWT.Show, new Event());
		// Items are matched by prefix because their text can end with a tab and an accelerator.
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().startsWith(text)).findFirst().orElseThrow();
	}

	private static void click(org.eclipse.swt.widgets.Item item) {
		// The Selection event is sent straight to the item's listeners, so no real mouse or key
		// input is needed.
		item.notifyListeners(SWT.Selection, new Event());
	}

	private void waitFor(BooleanSupplier condition) {
		// The wait gives up after 10 seconds and fails with "timed out".
		final long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				// When no event is pending, a 10 ms timer wakes `sleep` so the condition is
				// checked again even if nothing else arrives.
				display.timerExec(10, () -> { });
				display.sleep();
			}
		}
	}
}
