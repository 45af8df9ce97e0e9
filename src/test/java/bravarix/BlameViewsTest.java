package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window's history views as Main builds them, on b.txt of a repository of three commits by two authors, the second
 * moving a block from a.txt to b.txt; the avatar server setting points at stubs/avatar-server.
 */
class BlameViewsTest {
	/**
	 * BigInteger drops leading zeros; %032x pads the hash back to 32 hex digits for the avatar
	 * file name.
	 */
	static final String BOB = String.format("%032x", new BigInteger(1, md5("bob@example.org")));
	static Process server;
	static Path serverLog;

	@TempDir
	Path dir;
	final List<GitObjectId> commits = new ArrayList<>();
	Display display;
	Shell shell;
	ViewModel model;
	Context context;

	private static byte[] md5(String text) {
		try {
			// getBytes uses the platform charset, which makes no difference for this ASCII
			// address.
			return MessageDigest.getInstance("MD5").digest(text.getBytes());
		}
		catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	@BeforeAll
	static void startAvatarServer() throws Exception {
		final Path images = Files.createTempDirectory("avatars");
		serverLog = images.resolve("server.log");
		// 8 by 8 at 24 bits, with red, green and blue masks. The width of 8 is how the tests tell
		// the avatar from other images, and the red pixel at (0,0) is checked after the disk round
		// trip.
		final ImageData red = new ImageData(8, 8, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		red.setPixel(0, 0, 0xFF0000);
		final ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] {red};
		// Saved as PNG under the hash; requests for the hash with .jpg are answered from it with
		// 200, as the server log shows.
		loader.save(images.resolve(BOB + ".png").toString(), SWT.IMAGE_PNG);
		// Port 0 lets the system choose a free port; the script's first output line is the port it
		// bound.
		server = new ProcessBuilder("python3", "stubs/avatar-server", "--log", serverLog.toString(), images.toString(), "0").start();
		final String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// {0} takes the address hash and {1} the size, as the request lines in the server log
		// show.
		System.setProperty("avatar.serverUrl", "http://127.0.0.1:" + port + "/{0}.jpg?s={1}");
	}

	@AfterAll
	static void stopAvatarServer() {
		// One server serves every test of the class and is stopped only here.
		server.destroy();
	}

	private void commit(Git git, String author, String a, String b) throws Exception {
		Files.writeString(dir.resolve("a.txt"), a);
		Files.writeString(dir.resolve("b.txt"), b);
		git.add().addFilepattern(".").call();
		final PersonIdent ident = new PersonIdent(author, author.toLowerCase() + "@example.org");
		final RevCommit commit = git.commit().setMessage("change by " + author).setAuthor(ident).setCommitter(ident).call();
		commits.add(ShaUtil.fromObjectId(commit));
	}

	@BeforeEach
	void setUp() throws Exception {
		// a settings directory of its own (outside the temporary one: the avatar thread may still write the cache)
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, Files.createTempDirectory(Path.of("target"), "settings").toAbsolutePath().toString());
		// Four commits: Alice, an empty one, Bob moving the block into b.txt, Alice changing three
		// to THREE. The empty one is not added to commits, so 0 is the first Alice, 1 Bob and 2
		// the last Alice.
		try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
			commit(git, "Alice", "alpha\nbeta\nint moved(int x) {\n    return x * 2;\n}\ngamma\n", "one\ntwo\nthree\n");
			// a commit that changes nothing: a.txt's block moves from a file its parent did not change
			git.commit().setMessage("empty").call();
			commit(git, "Bob", "alpha\nbeta\ngamma\n", "one\nint moved(int x) {\n    return x * 2;\n}\ntwo\nthree\n");
			commit(git, "Alice", "alpha\nbeta\ngamma\n", "one\nint moved(int x) {\n    return x * 2;\n}\ntwo\nTHREE\n");
		}
		display = Display.getDefault();
		Context.init(display);
		final SharedRepositoryPool pool = new SharedRepositoryPool();
		// The services get this model, so the tests read the views' state from it.
		model = new ViewModel(new BlameCache(), new TopicRouter(), () -> new DateFormatProvider.Formats("yyyy-MM-dd"), new SettingsBuilder());
		shell = Main.createWindow(display, dir);
		context = new Context(() -> shell, dir, Main.createServices(dir, model, task -> new Thread(task).start()));
		Main.openView(shell, context, pool, Main.createAccelerators(Preferences.getSettingsDir()));
		shell.open();
	}

	@AfterEach
	void tearDown() {
		// Only the window is disposed; Display.getDefault hands the same display to the next test.
		shell.dispose();
	}

	/** Opens b.txt at the last commit with the line selected, as File|Open does, and waits for its blame. */
	private void open(Integer line) throws InterruptedException {
		context.register(dir, new RepoRef(commits.get(2), TreePath.of("b.txt")), line);
		waitFor(() -> model.getBlameLineInfos() != null);
	}

	/** Runs the window's events until the condition holds, for ten seconds at most. */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 2000 rounds with at least 5 ms of sleep each give the ten seconds; dispatching adds to
		// that.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			// readAndDispatch returns false once the queue is empty, so all pending UI work runs
			// before each sleep.
			while (display.readAndDispatch()) {
				// the queued work
			}
			Thread.sleep(5);
		}
		// The last check turns a timeout into a failure instead of letting the test go on.
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	private <T extends org.eclipse.swt.widgets.Control> List<T> all(Class<T> type) {
		return ConfigureRefGroupsDialogTest.find(shell, type, new ArrayList<>());
	}

	/** The blame table: the one beside the text of the lines. */
	private Table blameTable() {
		// The blame table shares its parent only with the StyledText of the lines, which comes
		// second.
		return all(Table.class).stream().filter(t -> t.getParent().getChildren().length == 2
				&& t.getParent().getChildren()[1] instanceof StyledText).findFirst().orElseThrow();
	}

	/** The two sides of the diff (0) or the origin file (1). */
	private StyledText[] sides(int view) {
		// Sashes whose first child is a StyledText, in widget order: the diff's first, the origin
		// file's second.
		final SashForm sash = all(SashForm.class).stream().filter(s -> s.getChildren()[0] instanceof StyledText).toList().get(view);
		return new StyledText[] {(StyledText) sash.getChildren()[0], (StyledText) sash.getChildren()[1]};
	}

	/** Each row shows its line's last-changing commit; choosing a line in the text moves the model's selection. */
	@Test
	void blameRowsShowTheirCommits() throws Exception {
		open(0);
		final Table table = blameTable();
		// b.txt at the last commit is one, the three moved lines, two, THREE, from commits 0, 1
		// (Bob's move), 0 and 2.
		final int[] expected = {0, 1, 1, 1, 0, 2};
		assertEquals(6, table.getItemCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(GitObjectIds.format(commits.get(expected[i])), table.getItem(i).getText(Column.COMMIT.ordinal()));
		}
		assertEquals("Bob", table.getItem(2).getText(Column.AUTHOR.ordinal()));
		assertEquals("change by Alice", table.getItem(5).getText(Column.SUMMARY.ordinal()));
		// Row 5 is the only line the opened commit itself changed.
		assertEquals(HistoryTable.MODIFIED, table.getItem(5).getBackground());

		final StyledText text = (StyledText) table.getParent().getChildren()[1];
		assertEquals("two", text.getLine(4));
		text.setCaretOffset(text.getOffsetAtLine(3));
		assertEquals(3, model.getBlameLine().getLine());

		// moving to an older commit of the file (as the log's selection does) blames it there
		model.setBlameCommitAtLine(new RepoRef(commits.get(1), TreePath.of("b.txt")), null, false);
		waitFor(() -> GitObjectIds.format(commits.get(0)).equals(table.getItem(5).getText(Column.COMMIT.ordinal())));
	}

	/** The log follows the file over a rename: each row blames the file under its name at that commit, and the rename's row carries the note. */
	@Test
	void logRowsBlameTheFileOverARename() throws Exception {
		// Commit 3 deletes b.txt and adds c.txt with an extra line "four"; commit 4 changes it to
		// FOUR.
		try (Git git = Git.open(dir.toFile())) {
			git.rm().addFilepattern("b.txt").call();
			Files.writeString(dir.resolve("c.txt"), "one\nint moved(int x) {\n    return x * 2;\n}\ntwo\nTHREE\nfour\n");
			git.add().addFilepattern("c.txt").call();
			commits.add(ShaUtil.fromObjectId(git.commit().setMessage("rename").call()));
			Files.writeString(dir.resolve("c.txt"), "one\nint moved(int x) {\n    return x * 2;\n}\ntwo\nTHREE\nFOUR\n");
			git.add().addFilepattern("c.txt").call();
			commits.add(ShaUtil.fromObjectId(git.commit().setMessage("after").call()));
		}
		context.register(dir, new RepoRef(commits.get(4), TreePath.of("c.txt")), 0);
		final Canvas log = logCanvas();
		// the log's six rows
		waitFor(() -> log.getVerticalBar().getMaximum() == 6);
		final Table table = blameTable();
		// up from the last row: the rename, then the commit before it
		final String[] paths = {"c.txt", "b.txt"};
		key(log, SWT.END, 0);
		for (int i = 0; i < paths.length; i++) {
			key(log, SWT.ARROW_UP, 0);
			// i = 0 is the rename (commit 3, c.txt), i = 1 the commit before it (commit 2, still
			// b.txt).
			final GitObjectId commit = commits.get(3 - i);
			assertEquals(new RepoRef(commit, TreePath.of(paths[i])), model.getBlamePosition().getRef());
			// the file's lines at the commit, the last one changed there
			final int lines = 7 - i;
			// The rename has 7 lines, its added "four" last; commit 2 has 6, with THREE last.
			waitFor(() -> table.getItemCount() == lines && GitObjectIds.format(commit).equals(table.getItem(lines - 1).getText(Column.COMMIT.ordinal())));
		}
		// Back down to the rename's row, so its note is in the copied text.
		key(log, SWT.ARROW_DOWN, 0);
		// MOD1 is the platform's primary modifier; with 'c' it copies the row.
		key(log, 'c', SWT.MOD1);
		final Clipboard clipboard = new Clipboard(display);
		// The copied row is the note, the full commit name, the message and a newline.
		assertEquals("[Renamed from b.txt] " + commits.get(3).getName() + " rename\n", clipboard.getContents(TextTransfer.getInstance()));
		clipboard.dispose();
	}

	/** Back and Forward, in any order, show the position before and after among those the log's choices made. */
	@Test
	void backAndForwardStepThroughTheChosenCommits() throws Exception {
		open(0);
		final Canvas log = logCanvas();
		waitFor(() -> log.getVerticalBar().getMaximum() == 4);
		// from the opened position to A, the commit that changes nothing (the second row), then to the older first commit B
		final List<RepoRef> chosen = new ArrayList<>(List.of(model.getBlamePosition().getRef()));
		for (int keyCode : new int[] {SWT.ARROW_DOWN, SWT.HOME}) {
			key(log, keyCode, 0);
			// Each position is recorded only after its own blame has arrived.
			waitFor(this::blamed);
			chosen.add(model.getBlamePosition().getRef());
		}
		// Back, Back, Forward, Forward, Back
		final NavigationHistory history = context.getAppContext().getHistory();
		// chosen holds 0 for the opened position, 1 after Down and 2 after Home. Back, Back,
		// Forward, Forward, Back must visit 1, 0, 1, 2, 1.
		final int[] expected = {1, 0, 1, 2, 1};
		for (int i = 0; i < expected.length; i++) {
			(i < 2 || i == 4 ? history.getBackAction() : history.getForwardAction()).run();
			waitFor(this::blamed);
			assertEquals(chosen.get(expected[i]), model.getBlamePosition().getRef(), "step " + i);
		}
	}

	/** Whether the model shows the blame of its position. */
	private boolean blamed() {
		// Comparing refs waits for the new position's blame, not one left from the previous
		// position.
		return model.getBlameLineSet() != null && model.getBlameLineSet().getRef().equals(model.getBlamePosition().getRef());
	}

	/** The log's canvas: the one with its own context menu. */
	private Canvas logCanvas() {
		// The exact-class check skips Canvas subclasses; the log's is the plain canvas with a
		// menu.
		return all(Canvas.class).stream().filter(c -> c.getClass() == Canvas.class && c.getMenu() != null).findFirst().orElseThrow();
	}

	private void key(Canvas log, int keyCode, int stateMask) {
		final Event key = new Event();
		key.keyCode = keyCode;
		key.stateMask = stateMask;
		key.doit = true;
		key.display = display;
		// Sent straight to the canvas's listeners, so keyboard focus plays no part.
		log.notifyListeners(SWT.KeyDown, key);
	}

	/** The diff shows the commit's parent and the commit side by side with the changed line and its changed characters marked; Next Change steps to it. */
	@Test
	void diffMarksTheChange() throws Exception {
		open(0);
		final StyledText left = sides(0)[0], right = sides(0)[1];
		assertEquals("three", left.getLine(5));
		assertEquals("THREE", right.getLine(5));
		for (int i = 0; i < 6; i++) {
			assertEquals(i == 5 ? DiffView.CHANGED : null, right.getLineBackground(i));
			assertEquals(i == 5 ? DiffView.CHANGED : null, left.getLineBackground(i));
		}
		assertEquals(DiffView.INLINE, right.getStyleRangeAtOffset(right.getOffsetAtLine(5) + 1).background);
		assertEquals(null, right.getStyleRangeAtOffset(right.getOffsetAtLine(4)));

		// moveTo(1) steps to the next change; with a single change the second call finds none and
		// returns false.
		assertTrue(context.getAppContext().getTags().moveTo(1));
		assertEquals(5, right.getLineAtOffset(right.getCaretOffset()));
		assertFalse(context.getAppContext().getTags().moveTo(1));
	}

	/** In blame+origins the origins view lists the selected line's candidates by kind; choosing the block moved from a.txt highlights the matched lines in b.txt's blame and in a.txt, choosing an in-place change its older lines. */
	@Test
	void chosenOriginIsHighlighted() throws Exception {
		// The mode is set before opening, so the first blame already lists origins.
		model.setView(HistoryMode.blameOrigin);
		open(2);
		waitFor(() -> candidateTree() != null);
		final Tree tree = candidateTree();
		// The last group is the moved-from-elsewhere kind; its first candidate is the block from
		// a.txt.
		final TreeItem moved = tree.getItem(tree.getItemCount() - 1).getItem(0);
		assertEquals("100.0% similarity for 3 origin lines of a.txt", moved.getText());
		tree.setSelection(moved);
		tree.notifyListeners(SWT.Selection, new Event());
		// a.txt before Bob's commit has six lines, with the block still in it.
		waitFor(() -> sides(1)[0].getLineCount() == 6);

		final Table table = blameTable();
		final StyledText originFile = sides(1)[0];
		assertEquals("int moved(int x) {", originFile.getLine(2));
		for (int i = 0; i < 6; i++) {
			// Rows 1 to 3, the moved block, take the origin color; row 5 keeps the modified color;
			// the rest keep the table's own background.
			assertEquals(i >= 1 && i <= 3 ? HistoryTable.ORIGIN : i == 5 ? HistoryTable.MODIFIED : table.getBackground(), table.getItem(i).getBackground());
			assertEquals(i >= 2 && i <= 4 ? HistoryTable.ORIGIN : null, originFile.getLineBackground(i));
		}

		// The origins perspective adds the tab of the files the line's commit changed.
		model.setView(HistoryMode.origins);
		model.setDiffVisible(true); // a further view change within origins keeps the tab
		// The files table is found by shape: two columns and two rows, as Bob's commit changed
		// a.txt and b.txt.
		final Table files = all(Table.class).stream().filter(t -> t.getColumnCount() == 2 && t.getItemCount() == 2).findFirst().orElseThrow();
		Composite page = files.getParent();
		while (!(page.getParent() instanceof StyledTabFolder)) page = page.getParent();
		assertEquals(2, ((StyledTabFolder) page.getParent()).tabList.size()); // candidates and files
		assertEquals(List.of("a.txt Modified", "b.txt Modified"), List.of(files.getItem(0).getText(0) + " " + files.getItem(0).getText(1),
				files.getItem(1).getText(0) + " " + files.getItem(1).getText(1)));

		// The last line's in-place candidate: its origin is the first commit's "three", as the whole block was there.
		model.setBlameCommitAtLine(new RepoRef(commits.get(2), TreePath.of("b.txt")), 5, false);
		// The tree widget is reused; it is ready once its last group is no longer the moved kind
		// and it has items again.
		waitFor(() -> candidateTree() == null && tree.getItemCount() > 0);
		final TreeItem inPlace = tree.getItem(0).getItem(0);
		assertEquals("Lines have been modified from 1 previous line", inPlace.getText());
		tree.setSelection(inPlace);
		tree.notifyListeners(SWT.Selection, new Event());
		// The origin file is now b.txt at its first version, which begins with "one".
		waitFor(() -> originFile.getLine(0).equals("one"));
		assertEquals(HistoryTable.ORIGIN, originFile.getLineBackground(2));
		assertEquals(DiffView.CHANGED, sides(1)[1].getLineBackground(5));
		assertEquals(HistoryTable.ORIGIN, table.getItem(5).getBackground());
	}

	private Tree candidateTree() {
		return all(Tree.class).stream().filter(t -> t.getItemCount() > 0
				&& t.getItem(t.getItemCount() - 1).getText().equals("Moved over from somewhere else")).findFirst().orElse(null);
	}

	/** The selected line's details show its commit and author, and the author's avatar: fetched from the stand-in server once, then read from the disk cache. */
	@Test
	void detailsShowTheAuthorsAvatar() throws Exception {
		// The server log is shared by all tests, so only the lines after this count belong to this
		// test.
		final long asked = Files.exists(serverLog) ? Files.readAllLines(serverLog).size() : 0;
		open(2);
		// The 8-pixel width tells the avatar apart from other images.
		waitFor(() -> all(Label.class).stream().anyMatch(l -> l.getImage() != null && l.getImage().getImageData().width == 8));
		assertEquals(GitObjectIds.format(commits.get(1)) + "  Bob", all(Label.class).stream().filter(l -> l.getText().endsWith("  Bob")).findFirst().orElseThrow().getText());
		// The cache file takes the .jpg name of the request, whatever the image's format.
		assertTrue(Files.isRegularFile(Preferences.getSettingsDir().resolve("gravatar-cache").resolve(BOB + ".jpg")));

		// A new cache (as on the next start) reads the avatar from disk: the server is asked only once.
		final AvatarCache again = new AvatarCache(ConnectionSettings.fromPreferences(), ProxySettings.fromPreferences(), display, context.getAppContext());
		final AvatarIcon[] got = {null};
		// Asked with a capital B, the icon still comes from the file named by the lowercase
		// address's hash.
		again.bind(shell, icon -> got[0] = icon).requestIcon("Bob@example.org");
		waitFor(() -> got[0] != null && got[0].image.getImageData().width == 8);
		// The mask drops the alpha byte, leaving the red written at (0,0).
		assertEquals(0xFF0000, got[0].image.getImageData().getPixel(0, 0) & 0xFFFFFF);
		final List<String> requests = Files.readAllLines(serverLog);
		// Exactly one new request, the first fetch; the second cache read from disk. The size is
		// 64 times the display scale.
		assertEquals(List.of("GET /" + BOB + ".jpg?s=" + 64 * DisplayUtil.getScale(display) + " 200"), requests.subList((int) asked, requests.size()));
	}

	/** Clear Cache of the preferences deletes the fetched avatar: the details fetch it from the server again. */
	@Test
	void clearCacheOfThePreferencesFetchesTheAvatarAgain() throws Exception {
		final Path cached = Preferences.getSettingsDir().resolve("gravatar-cache").resolve(BOB + ".jpg");
		open(2);
		waitFor(() -> Files.isRegularFile(cached));
		// The log's length detects any new write; the line count marks where this test's requests
		// begin.
		final long asked = Files.readAllLines(serverLog).size(), logged = serverLog.toFile().length();
		PreferencesDialog.createAction(context.getActions()).run();
		// The preferences dialog is the window's first child shell.
		final Shell dialog = shell.getShells()[0];
		ConfigureRefGroupsDialogTest.find(dialog, Button.class, new ArrayList<>()).stream().filter(b -> b.getText().equals("Clear Cache"))
				.findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
		dialog.close();
		// Wait for all three: a new server request, the file written again and the avatar shown
		// again.
		waitFor(() -> serverLog.toFile().length() > logged && Files.isRegularFile(cached)
				&& all(Label.class).stream().anyMatch(l -> l.getImage() != null && l.getImage().getImageData().width == 8));
		final List<String> requests = Files.readAllLines(serverLog);
		// Exactly one request after the cache was cleared.
		assertEquals(List.of("GET /" + BOB + ".jpg?s=" + 64 * DisplayUtil.getScale(display) + " 200"), requests.subList((int) asked, requests.size()));
	}
}
