/*
 * Builds a small Git repository with JGit, opens the commit log panel for file f at commit three
 * inside a real SWT shell, and checks what the panel shows and does. Setup runs in a fixed order:
 * the settings property is set first, the history is created next so the blame position can point
 * at its head, and Context and the look are set up on the display before any widget is built. Each
 * test then reads rows, selection, clipboard text or painted pixels straight from the panel. The
 * helpers below reduce painting, copying and making a commit to single calls.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log of a file: f gets a line from each of "one" (tagged v1), "two" and "three" on main; the branch topic leaves
 * "one" with a commit of its own and is merged before "three".
 */
class CommitGraphTest {
	@TempDir
	Path dir;
	private Git git;
	private Display display;
	private Shell shell;
	private ViewModel model;
	private CommitGraphPanel log;

	@BeforeEach
	void openLog() throws Exception {
		// Points preferences at the temporary directory so a test neither reads nor writes real
		// user settings; close() clears the property again.
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, dir.resolve("settings").toString());
		git = Git.init().setDirectory(dir.resolve("repo").toFile()).setInitialBranch("main").call();
		// Commit times rise by 1000 seconds per commit, which fixes the order of the history: one,
		// two, topic, merge, three.
		final RevCommit one = commit("f", "1\n", "one", 1000);
		git.tag().setName("v1").call();
		commit("f", "1\n2\n", "two", 2000);
		// topic starts at one rather than at main's head, which makes it a side line that the
		// later merge joins.
		git.checkout().setCreateBranch(true).setName("topic").setStartPoint(one).call();
		final RevCommit topic = commit("g", "g\n", "topic", 3000);
		git.checkout().setName("main").call();
		// setCommit(false) leaves the merge pending, so the next commit call records the merge
		// commit, with main and topic as parents, under the message merge.
		git.merge().include(topic).setFastForward(MergeCommand.FastForwardMode.NO_FF).setCommit(false).call();
		commit("g", "g\n", "merge", 4000);
		final RevCommit three = commit("f", "1\n2\n3\n", "three", 5000);

		display = Display.getDefault();
		Context.init(display);
		Main.setUpLook(display);
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(600, 300);
		model = new ViewModel(new BlameCache(), new TopicRouter(), () -> new DateFormatProvider.Formats("yyyy-MM-dd"), new SettingsBuilder());
		final RepoPath path = new RepoPath(dir.resolve("repo"));
		// The log follows path f back from commit three, the head of main.
		model.setBlamePosition(new BlamePosition(RepoContext.of(null, null, path, null),
				new RepoRef(ShaUtil.fromObjectId(three), TreePath.of("f"))), null, false, true);
		// The view's callbacks do nothing; the tests only look at the log that the controller
		// creates.
		final BlameController controller = new BlameController(model.getBlameCache(), RepoContext.of(null, null, path, null), new BlameView() {
			public void clear() {
			}

			public void log(String s) {
			}

			public void show(BlameState state, BlameResult result, int triesLeft, int requestedSize, int selectedIndex, boolean resetSelection) {
			}

			public void flush() {
			}

			public void setFilter(Object filter) {
			}
		});
		// Runnable::run runs each of the log's tasks on the calling thread.
		log = controller.createLog(shell, model, new SharedRepositoryPool(), Runnable::run);
		shell.open();
	}

	@AfterEach
	void close() {
		git.close();
		display.dispose();
		System.clearProperty(Preferences.SETTINGS_DIR_PROPERTY);
		// Set by copyPutsTheSelectedRowsOnTheClipboard and cleared here so uppercase IDs don't
		// carry over into other tests.
		System.clearProperty("copyID.useUppercase");
	}

	@Test
	void rowsGetLanesDotsAndRefLabels() {
		// Oldest first; topic leaves one's lane for lane 1 and joins the merge's lane again.
		assertEquals("one0[v1] two0[] topic1[topic] merge0[] three0[main]", log.getItems().stream().map(item -> {
			final RefEntry entry = (RefEntry) item;
			// Each row gives its message, the lane column of its graph node, then its label list;
			// for example, one0[v1] is the tagged first commit in lane 0.
			return entry.getCommitInfo().getMessage() + node(entry).getColumn() + entry.getRows().getLabels();
		}).collect(Collectors.joining(" ")));
		// The first row is selected; the file is followed back to each commit.
		assertEquals(List.of("one"), messages(log.getSelectedItems()));
		// Row 2 is topic, which only changes g, yet its ref still names f.
		assertEquals("f", ((RepoItem) log.getItems().get(2)).getRepoRef().getPath().getPath());

		// Dots in their lanes: topic's in the theme's dot colour, the selected row's in the selected text colour.
		final ImageData data = paint();
		final int rowHeight = log.getRowHeight();
		// Row 2 (topic, lane 1) is sampled at x 14 + 7, while row 0 (lane 0) below is sampled at x
		// 7, so lane 1 is read 14 pixels to the right of lane 0.
		assertEquals(new RGB(0, 0, 0), data.palette.getRGB(data.getPixel(14 + 7, 2 * rowHeight + rowHeight / 2)));
		assertEquals(display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT).getRGB(), data.palette.getRGB(data.getPixel(7, rowHeight / 2)));
		// The walk's first commit (HEAD, three, the last row) has its own dot colour, which shows on the plain background.
		assertEquals(new RGB(0x20, 0x60, 0xc0), data.palette.getRGB(data.getPixel(7, 4 * rowHeight + rowHeight / 2)));
	}

	@Test
	void selectionMovesTheModelAndSurvivesARefresh() throws Exception {
		log.select(1);
		// Selecting a row moves the model's blame position to that row's commit.
		assertEquals(((RefEntry) log.getItems().get(1)).getCommitId(), model.getBlamePosition().getRef().getCommit());

		commit("f", "1\n2\n3\n4\n", "four", 6000);
		// The new commit four is listed once this model setting has changed, giving six rows, and
		// the selection stays on two.
		model.setIgnoreWhitespace(true);
		assertEquals(6, log.getItems().size());
		assertEquals(List.of("two"), messages(log.getSelectedItems()));
	}

	@Test
	void copyPutsTheSelectedRowsOnTheClipboard() {
		log.select(0);
		final Event down = new Event();
		down.keyCode = SWT.ARROW_DOWN;
		// Shift+Down from row 0 extends the selection to rows 0 and 1 instead of moving it.
		down.stateMask = SWT.SHIFT;
		log.handleKeyEvent(down);
		final String one = ((RefEntry) log.getItems().get(0)).getCommitId().getName();
		final String two = ((RefEntry) log.getItems().get(1)).getCommitId().getName();
		// Copying writes one line per selected row: the full commit ID, a space, then the message.
		assertEquals(one + " one\n" + two + " two\n", copy());

		// The property is read at each copy, so the same selection now comes out in uppercase.
		System.setProperty("copyID.useUppercase", "true");
		assertEquals(one.toUpperCase() + " one\n" + two.toUpperCase() + " two\n", copy());

		// The context menu away from a link acts on the clicked (selected) commit.
		log.select(1);
		final Menu menu = new Menu(shell);
		// y is rowHeight + 3, three pixels into row 1; x 400 is taken as a point away from any
		// link.
		log.getMenuProvider().fillMenu(menu, new Point(400, log.getRowHeight() + 3));
		assertEquals("Copy ID", menu.getItem(0).getText());
		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		// Copy ID puts only the ID on the clipboard, with no message or newline, and in uppercase
		// because the property is still set.
		assertEquals(two.toUpperCase(), clipboard());
	}

	@Test
	void aRenameIsNotedBeforeTheRow() throws Exception {
		// Removing f and then adding h with the same three lines makes the next commit a rename of
		// f to h.
		git.rm().addFilepattern("f").call();
		final RevCommit renamed = commit("h", "1\n2\n3\n", "rename", 6000);
		model.setBlamePosition(new BlamePosition(RepoContext.of(null, null, new RepoPath(dir.resolve("repo")), null),
				new RepoRef(ShaUtil.fromObjectId(renamed), TreePath.of("h"))), null, false, true);
		// Rows 0 to 4 are the earlier commits under f, and row 5 is rename.
		log.select(5);
		assertEquals("[Renamed from f] " + renamed.getName() + " rename\n", copy());
		// Row 4, three, the commit before the rename, is still followed under the old path f.
		assertEquals("f", ((RepoItem) log.getItems().get(4)).getRepoRef().getPath().getPath());
		// the note is painted on the row's background, not in its dot's colour
		final ImageData data = paint();
		// One pixel below the top edge of row 5.
		final int top = 5 * log.getRowHeight() + 1;
		for (int x = 30; x < 50; x++) {
			// Each pixel from x 30 to 49 must match the pixel near the right edge of the same
			// line, which is taken as the row's background.
			assertEquals(data.getPixel(data.width - 2, top), data.getPixel(x, top), "x " + x);
		}
	}

	/** The log's canvas as painted. */
	private ImageData paint() {
		final Control canvas = log.getControl();
		// The image is the canvas's size, so its pixel coordinates are the canvas's; the GC and
		// the Image are disposed once the ImageData has been taken.
		final Image image = new Image(display, canvas.getSize().x, canvas.getSize().y);
		final GC gc = new GC(image);
		canvas.print(gc);
		gc.dispose();
		final ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	private String copy() {
		final Event key = new Event();
		// MOD1 is SWT's main platform modifier, Ctrl or Command, so this is the copy shortcut,
		// handed straight to the log's key handler.
		key.keyCode = 'c';
		key.stateMask = SWT.MOD1;
		key.doit = true;
		key.display = display;
		log.handleKeyEvent(key);
		return clipboard();
	}

	private String clipboard() {
		final Clipboard clipboard = new Clipboard(display);
		try {
			return (String) clipboard.getContents(TextTransfer.getInstance());
		} finally {
			// Disposed in finally so each read frees its clipboard even when the cast fails.
			clipboard.dispose();
		}
	}

	private GraphCommit node(RefEntry entry) {
		// Graph rows come from the blame cache for the repository of the model's current position.
		final List<?> rows = model.getBlameCache().getGraph(model.getBlamePosition().getRepository().getPath()).getSortedRows();
		// Matches by identity, not equals; orElseThrow fails the test if the entry has no graph
		// node.
		return rows.stream().map(GraphCommit.class::cast).filter(node -> node.getItem() == entry).findFirst().orElseThrow();
	}

	private static List<String> messages(List<GraphItem> items) {
		return items.stream().map(item -> ((RefEntry) item).getCommitInfo().getMessage()).collect(Collectors.toList());
	}

	private RevCommit commit(String file, String content, String message, long time) throws Exception {
		Files.writeString(dir.resolve("repo").resolve(file), content);
		git.add().addFilepattern(file).call();
		// Author and committer share one fixed UTC time, given in seconds since the epoch, so
		// dates and order don't depend on when the test runs.
		final PersonIdent who = new PersonIdent("t", "t@example.org", Instant.ofEpochSecond(time), ZoneOffset.UTC);
		return git.commit().setMessage(message).setAuthor(who).setCommitter(who).call();
	}
}
