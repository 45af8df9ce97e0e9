package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import com.miratra.sc.application.ApplicationContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The window's views on a repository of three commits by two authors, the second moving a block from a.txt to b.txt. */
class BlameViewsTest {
	@TempDir
	Path dir;
	Git git;
	final List<TreeId> commits = new ArrayList<>();
	Display display;
	Shell shell;
	ViewModel model;

	private void commit(String author, String a, String b) throws Exception {
		Files.writeString(dir.resolve("a.txt"), a);
		Files.writeString(dir.resolve("b.txt"), b);
		git.add().addFilepattern(".").call();
		final PersonIdent ident = new PersonIdent(author, author.toLowerCase() + "@example.org");
		final RevCommit commit = git.commit().setMessage("change by " + author).setAuthor(ident).setCommitter(ident).call();
		commits.add(ShaUtil.fromObjectId(commit));
	}

	@BeforeEach
	void setUp() throws Exception {
		git = Git.init().setDirectory(dir.toFile()).call();
		commit("Alice", "alpha\nbeta\nint moved(int x) {\n    return x * 2;\n}\ngamma\n", "one\ntwo\nthree\n");
		commit("Bob", "alpha\nbeta\ngamma\n", "one\nint moved(int x) {\n    return x * 2;\n}\ntwo\nthree\n");
		commit("Alice", "alpha\nbeta\ngamma\n", "one\nint moved(int x) {\n    return x * 2;\n}\ntwo\nTHREE\n");
		display = Display.getDefault();
		Context.init(display);
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		model = new ViewModel(new BlameCache(), new TopicRouter(), () -> new DateFormatProvider.Formats("yyyy-MM-dd"), new SettingsBuilder());
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
		git.close();
	}

	/** Blames b.txt at the last commit, as opening the file does. */
	private void open(Integer line) throws Exception {
		model.setBlamePosition(new Origins(RepoContext.of(null, null, new RepoPath(dir), null),
				new RepoRef(commits.get(2), BundleResource.of("b.txt"))), line, false, true);
		BlameController.update(model, new GitRepo(git.getRepository()));
	}

	/** Each row shows its line's last-changing commit; choosing a line in the text moves the model's selection. */
	@Test
	void blameRowsShowTheirCommits() throws Exception {
		final Composite parent = new Composite(shell, 0);
		final LineHistoryModel history = new LineHistoryModel(model);
		final EditorArea text = new EditorArea(parent);
		final BlameView2 view = BlameView2.create(parent, history, text);
		history.addListener(() -> view.updateFromModel(history));
		open(0);

		final Table table = (Table) parent.getChildren()[0];
		final int[] expected = {0, 1, 1, 1, 0, 2};
		assertEquals(6, table.getItemCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(TreeIds.format(commits.get(expected[i])), table.getItem(i).getText(Column.COMMIT.ordinal()));
		}
		assertEquals("Bob", table.getItem(2).getText(Column.AUTHOR.ordinal()));
		assertEquals("change by Alice", table.getItem(5).getText(Column.SUMMARY.ordinal()));
		assertEquals("two", text.getControl().getLine(4));

		text.selectLine(3, true);
		assertEquals(3, model.getBlameLine().getLine());
	}

	/** The diff shows the commit's parent and the commit side by side with the changed line and its changed characters marked; Next/Previous Change step through the changes. */
	@Test
	void diffMarksTheChange() throws Exception {
		final DiffView diff = new DiffView(false);
		final Composite sash = (Composite) diff.createControl(shell);
		open(0);
		diff.updateFromModel(model);
		final StyledText left = (StyledText) sash.getChildren()[0], right = (StyledText) sash.getChildren()[1];
		assertEquals("three", left.getLine(5));
		assertEquals("THREE", right.getLine(5));
		for (int i = 0; i < 6; i++) {
			assertEquals(i == 5 ? DiffView.CHANGED : null, right.getLineBackground(i));
			assertEquals(i == 5 ? DiffView.CHANGED : null, left.getLineBackground(i));
		}
		assertEquals(DiffView.INLINE, right.getStyleRangeAtOffset(right.getOffsetAtLine(5) + 1).background);
		assertEquals(null, right.getStyleRangeAtOffset(right.getOffsetAtLine(4)));

		assertTrue(diff.move(1));
		assertEquals(5, right.getLineAtOffset(right.getCaretOffset()));
		assertFalse(diff.move(1));
	}

	/** In blame+origins the origins view lists the selected line's candidates by kind; choosing the block moved from a.txt highlights the matched lines in b.txt's blame and in a.txt. */
	@Test
	void chosenOriginIsHighlighted() throws Exception {
		new OriginsLoader(model, new SharedRepositoryPool());
		final Composite parent = new Composite(shell, 0);
		final LineHistoryModel history = new LineHistoryModel(model);
		final BlameView2 view = BlameView2.create(parent, history, new EditorArea(parent));
		final DiffView origin = new DiffView(true);
		final Composite sash = (Composite) origin.createControl(shell);
		final OriginCandidatesView candidates = new OriginCandidatesView(model, new Messages(), new Settings(), new HelpService());
		candidates.createControl(shell);
		history.addListener(() -> {
			view.updateFromModel(history);
			origin.updateFromModel(model);
			candidates.updateFromModel(model);
		});
		model.setView(HistoryMode.blameOrigin);
		open(2);
		Context.flush();

		final Tree tree = find(shell, Tree.class);
		final TreeItem moved = tree.getItem(tree.getItemCount() - 1).getItem(0);
		assertEquals("Moved over from somewhere else", tree.getItem(tree.getItemCount() - 1).getText());
		assertEquals("100.0% similarity for 3 origin lines of a.txt", moved.getText());
		tree.setSelection(moved);
		tree.notifyListeners(SWT.Selection, new Event());
		Context.flush();
		assertEquals(new RepoRef(commits.get(0), BundleResource.of("a.txt")), model.getOriginFileCommit());

		final Table table = (Table) parent.getChildren()[0];
		final StyledText originFile = (StyledText) sash.getChildren()[0];
		assertEquals("int moved(int x) {", originFile.getLine(2));
		for (int i = 0; i < 6; i++) {
			assertEquals(i >= 1 && i <= 3 ? HistoryTable.ORIGIN : i == 5 ? HistoryTable.MODIFIED : table.getBackground(), table.getItem(i).getBackground());
			assertEquals(i >= 2 && i <= 4 ? HistoryTable.ORIGIN : null, originFile.getLineBackground(i));
		}
	}

	private static <T> T find(Composite parent, Class<T> type) {
		for (Control child : parent.getChildren()) {
			final Object found = type.isInstance(child) ? child : child instanceof Composite c ? find(c, type) : null;
			if (found != null) {
				return type.cast(found);
			}
		}
		return null;
	}

	private void dispatchUntil(BooleanSupplier done) throws InterruptedException {
		final long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(5);
			}
		}
	}

	/** The selected line's details show its commit and author, and the author's avatar: fetched from the stand-in server once, then read from the disk cache. */
	@Test
	void detailsShowTheAuthorsAvatar() throws Exception {
		final Path images = Files.createDirectories(dir.resolve("images")), log = dir.resolve("server.log");
		final ImageData red = new ImageData(8, 8, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		red.setPixel(0, 0, 0xFF0000);
		final ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] {red};
		final String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("bob@example.org".getBytes())));
		loader.save(images.resolve(hash + ".png").toString(), SWT.IMAGE_PNG);
		final Process server = new ProcessBuilder("python3", "stubs/avatar-server", "--log", log.toString(), images.toString(), "0").start();
		try {
			final String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			System.setProperty("avatar.serverUrl", "http://127.0.0.1:" + port + "/{0}.jpg?s={1}");
			final Path settings = dir.resolve("settings");
			final ApplicationContext application = new ApplicationContext() {
				@Override
				public Path getSettingsDirectory() {
					return settings;
				}
			};
			final BlameViewModel details = new BlameViewModel(model, new AvatarCache(ConnectionSettings.fromPreferences(), ProxySettings.fromPreferences(), display, application),
					() -> new DateFormatProvider.Formats("yyyy-MM-dd"), new Scheduler(), new BlameColors());
			final Composite control = (Composite) details.createControl(shell);
			model.getListeners().subscribe(topics -> details.refresh(), "model-data-changed");
			final Label avatar = (Label) control.getChildren()[0], heading = (Label) control.getChildren()[1];
			final Image placeholder = avatar.getImage();
			open(2);
			dispatchUntil(() -> avatar.getImage() != placeholder);
			assertEquals(TreeIds.format(commits.get(1)) + "  Bob", heading.getText());
			assertEquals(0xFF0000, avatar.getImage().getImageData().getPixel(0, 0) & 0xFFFFFF);
			assertTrue(Files.isRegularFile(settings.resolve("gravatar-cache").resolve(hash + ".jpg")));

			// A new cache (as on the next start) reads the avatar from disk: the server is asked only once.
			final AvatarCache again = new AvatarCache(ConnectionSettings.fromPreferences(), ProxySettings.fromPreferences(), display, application);
			final Image[] got = {null};
			again.bind(shell, icon -> got[0] = icon.image).requestIcon("Bob@example.org");
			dispatchUntil(() -> got[0] != null && got[0] != placeholder && got[0].getImageData().width == 8);
			assertEquals(8, got[0].getImageData().width);
			assertEquals(List.of("GET /" + hash + ".jpg?s=" + 64 * DisplayUtil.getScale(display) + " 200"),
					Files.readAllLines(log));
		}
		finally {
			server.destroy();
		}
	}
}
