/*
 * Drives the Open dialog of OpenFileAction through SWT events against a repository built in setUp.
 * There, master's head holds only src/Foo.java, while docs/Old.txt survives only in the first
 * commit, where the tag v1 and the branch side still point. The runner starts each task on a new
 * thread, so the helpers type a query or pick a scope and then pump the display until the status
 * label shows that the search has ended. The last test also starts Main in a child JVM to check
 * how a file given on the command line is resolved.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File|Open: the search dialog over a repository with a deleted file, two branches and a tag; the start's [file]. */
class SearchTest {
	/**
	 * One date pattern is shared by the model, the action and date(), so the expected cells are
	 * formatted exactly as the table's.
	 */
	private static final DateFormatProvider.Formats FORMATS = new DateFormatProvider.Formats("yyyy-MM-dd HH:mm");

	@TempDir
	Path dir;

	/**
	 * These ids are recorded in setUp; the expected rows and the expected blame position are built
	 * from them.
	 */
	private RevCommit first, second;
	private Display display;
	private Shell window;
	private final SharedRepositoryPool pool = new SharedRepositoryPool();
	/**
	 * The third test reads this model's blame position and line infos after a hit is chosen.
	 */
	private final ViewModel model = new ViewModel(new BlameCache(), new TopicRouter(), () -> FORMATS, new SettingsBuilder());
	private OpenFileAction openAction;

	@BeforeEach
	void setUp() throws Exception {
		try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("master").call()) {
			Files.createDirectories(dir.resolve("src"));
			Files.createDirectories(dir.resolve("docs"));
			Files.writeString(dir.resolve("src/Foo.java"), "class Foo {\n}\n");
			Files.writeString(dir.resolve("docs/Old.txt"), "old\nnotes\n");
			git.add().addFilepattern(".").call();
			first = git.commit().setMessage("Add Foo and notes").call();
			// The tag and the side branch are made at the first commit before the file is removed,
			// so they keep docs/Old.txt while master's head does not.
			git.tag().setName("v1").call();
			git.branchCreate().setName("side").call();
			git.rm().addFilepattern("docs/Old.txt").call();
			second = git.commit().setMessage("Drop the notes").call();
		}
		display = Display.getDefault();
		Context.init(display);
		window = new Shell(display);
		window.open();
		// Each task runs on its own thread, so results arrive asynchronously and the tests wait by
		// pumping events.
		final TaskRunner runner = task -> new Thread(task).start();
		final Context context = new Context(() -> window, dir, Main.createServices(dir, model, runner));
		openAction = new OpenFileAction(context, pool, () -> FORMATS, new HeadPathCache(), runner);
	}

	@AfterEach
	void tearDown() {
		// Disposing the display also disposes any dialog left open; the next setUp gets a new
		// default display.
		display.dispose();
	}

	/** Hits by a part of the path, any case: in HEAD with its commit and branch, the deleted file at the commit that last had it with its branch and tag; the head filter narrows them. */
	@Test
	void findsFilesInHeadAndHistoryHonouringTheHeadFilter() {
		final Shell dialog = open();
		// Matching ignores case: "FOO" finds src/Foo.java, listed with the date of master's head
		// and the branch.
		search(dialog, "FOO");
		assertEquals(List.of(List.of("src/Foo.java", date(second), "refs/heads/master")), rows(dialog));

		// Old.txt is gone at master's head, so it is listed at the first commit with the refs
		// pointing there, side and v1, joined by a comma.
		search(dialog, "old");
		assertEquals(List.of(List.of("docs/Old.txt", date(first), "refs/heads/side, refs/tags/v1")), rows(dialog));

		// The scope radios filter the results: the deleted file disappears under Only HEAD and
		// stays under Not in HEAD, while Foo.java shows only under Only HEAD.
		scope(dialog, "Only HEAD");
		assertEquals(List.of(), rows(dialog));
		scope(dialog, "Not in HEAD");
		assertEquals(1, rows(dialog).size());
		search(dialog, "foo");
		assertEquals(List.of(), rows(dialog));
		scope(dialog, "Only HEAD");
		assertEquals("src/Foo.java", rows(dialog).get(0).get(0));

		// An empty query clears the table; search() then waits for a status ending in "path."
		// instead of " found.".
		search(dialog, "");
		assertEquals(List.of(), rows(dialog));
		dialog.close();
	}

	/** More hits than the limit abort the search with a message instead of a partial list. */
	@Test
	void tooManyHitsAbortTheSearch() throws Exception {
		try (Git git = Git.open(dir.toFile())) {
			Files.createDirectories(dir.resolve("many"));
			// The loop runs from 0 through MAX_HITS inclusive, so it writes one file more than the
			// limit.
			for (int i = 0; i <= OpenFileDialog.MAX_HITS; i++) {
				Files.writeString(dir.resolve("many/f" + i), "" + i);
			}
			git.add().addFilepattern("many").call();
			git.commit().setMessage("Many files").call();
		}
		final Shell dialog = open();
		final Label status = status(dialog);
		// The query is typed directly rather than through search(), since this status ends in
		// neither suffix search() waits for.
		find(dialog, Text.class, t -> true).setText("many/");
		waitFor(() -> status.getText().equals("Too many hits."));
		// Events are pumped a while longer, so any late row update would appear before the table
		// is checked empty.
		dispatch(200);
		assertEquals(List.of(), rows(dialog));
		dialog.close();
	}

	/** Choosing a hit makes it the model's blame position and the blame producer runs on it; the next run starts from the last query; Cancel opens nothing. */
	@Test
	void choosingAHitOpensItAtItsCommit() {
		Shell dialog = open();
		search(dialog, "old");
		final Table table = table(dialog);
		// setSelection sends no event, so Selection is fired by hand for the dialog to take up the
		// chosen row.
		table.setSelection(0);
		table.notifyListeners(SWT.Selection, null);
		press(dialog, "OK");
		assertTrue(dialog.isDisposed());
		// The chosen hit is the historic one: the first commit's id with the deleted path.
		assertEquals(new RepoRef(ShaUtil.fromObjectId(first), TreePath.of("docs/Old.txt")), model.getBlamePosition().getRef());
		// Old.txt had two lines, so two line infos show the blame producer ran on it.
		waitFor(() -> model.getBlameLineInfos() != null && model.getBlameLineInfos().size() == 2);

		// After OK, the next dialog starts with the last query and repeats its search, which finds
		// the one hit.
		final Shell seeded = open();
		assertEquals("old", find(seeded, Text.class, t -> true).getText());
		waitFor(() -> table(seeded).getItemCount() == 1);
		press(seeded, "Cancel");
		// After Cancel the query is not carried over, so the following dialog opens with an empty
		// query.
		dialog = open();
		assertEquals("", find(dialog, Text.class, t -> true).getText());
		dialog.close();
	}

	/** Ctrl+Space in the query proposes the paths of HEAD's files that hold the typed text; Enter puts the chosen one in the query. */
	@Test
	void completionProposesMatchingPathsOfHead() {
		final Shell dialog = open();
		final Text query = find(dialog, Text.class, t -> true);
		query.setText("O");
		// The caret after the single letter marks the text to complete.
		query.setSelection(1);
		// The event carries the Ctrl mask with both the character and the key code set, as a real
		// Ctrl+Space keystroke would.
		final Event ctrlSpace = new Event();
		ctrlSpace.stateMask = SWT.CTRL;
		ctrlSpace.character = ' ';
		ctrlSpace.keyCode = ' ';
		query.notifyListeners(SWT.KeyDown, ctrlSpace);
		// The proposals appear in a child shell of the dialog, which the wait requires to be the
		// only one and visible.
		waitFor(() -> dialog.getShells().length == 1 && dialog.getShells()[0].isVisible());
		final Table proposals = find(dialog.getShells()[0], Table.class, t -> true);
		// docs/Old.txt also holds an O but is not in HEAD, so only src/Foo.java is offered.
		assertEquals(List.of("src/Foo.java"), Arrays.stream(proposals.getItems()).map(item -> item.getText(0)).toList());
		final Event enter = new Event();
		// Enter in the query accepts the shown proposal, replacing the query's text.
		enter.keyCode = SWT.CR;
		query.notifyListeners(SWT.KeyDown, enter);
		assertEquals("src/Foo.java", query.getText());
		dialog.close();
	}

	/** The start's [file]: a path in HEAD, relative to the working tree or absolute; one HEAD lacks ends with one line and status 1. */
	@Test
	void startOpensAFileOfHead() throws Exception {
		// The repository comes from the pool; the release in finally frees the path even if an
		// assertion fails.
		final GitRepository repository = pool.open(dir);
		try {
			final RepoRef foo = new RepoRef(ShaUtil.fromObjectId(second), TreePath.of("src/Foo.java"));
			// A path relative to the working tree and the same path made absolute both resolve to
			// the head commit's entry.
			assertEquals(foo, OpenFileDialog.findAtHead(repository, Path.of("src/Foo.java")));
			assertEquals(foo, OpenFileDialog.findAtHead(repository, dir.resolve("src/Foo.java")));
		}
		finally {
			repository.release();
		}
		// Main runs in a child JVM with the test's class path and a settings directory inside the
		// repository, so that its exit status and its stderr can be checked.
		final Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-D" + Preferences.SETTINGS_DIR_PROPERTY + "=" + dir.resolve(".git/settings"), "-cp", System.getProperty("java.class.path"),
				Main.class.getName(), dir.toString(), "docs/Old.txt")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Stderr is read to its end before waitFor, and stdout is discarded, so the child cannot
		// stall on a full pipe.
		final List<String> lines = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
		assertEquals(1, process.waitFor());
		// The message is expected as the last stderr line: docs/Old.txt exists only in history,
		// not at HEAD.
		assertEquals("'docs/Old.txt' is not a file in HEAD.", lines.get(lines.size() - 1));
	}

	private Shell open() {
		openAction.run();
		// The dialog is found by its "Open" title among the display's undisposed shells;
		// orElseThrow fails the test if none opened.
		return Arrays.stream(display.getShells()).filter(s -> "Open".equals(s.getText()) && !s.isDisposed()).findFirst().orElseThrow();
	}

	/** Types the query and waits until the search has ended. */
	private void search(Shell dialog, String query) {
		final Label status = status(dialog);
		// The status is cleared first, so the previous search's message cannot satisfy the wait.
		status.setText("");
		find(dialog, Text.class, t -> true).setText(query);
		waitFor(() -> status.getText().endsWith(query.isEmpty() ? "path." : " found."));
	}

	private void scope(Shell dialog, String name) {
		final Button radio = find(dialog, Button.class, b -> name.equals(b.getText()));
		// Radios set by code do not deselect their siblings, so every child of the group is set by
		// hand; the cast requires the group to hold only buttons.
		for (Control sibling : radio.getParent().getChildren()) {
			((Button) sibling).setSelection(sibling == radio);
		}
		final Label status = status(dialog);
		status.setText("");
		radio.notifyListeners(SWT.Selection, null);
		waitFor(() -> status.getText().endsWith(" found."));
	}

	private static Label status(Shell dialog) {
		// The first label whose text does not start with "File" is the status; an empty status
		// also qualifies.
		return find(dialog, Label.class, l -> !l.getText().startsWith("File"));
	}

	private void press(Shell dialog, String name) {
		find(dialog, Button.class, b -> name.equals(b.getText())).notifyListeners(SWT.Selection, null);
		// A short event pump lets the press take effect, for example closing the dialog.
		dispatch(50);
	}

	private static Table table(Shell dialog) {
		return find(dialog, Table.class, t -> true);
	}

	private static List<List<String>> rows(Shell dialog) {
		final List<List<String>> rows = new ArrayList<>();
		for (var item : table(dialog).getItems()) {
			// Each row is reduced to its first three columns: path, date and refs.
			rows.add(List.of(item.getText(0), item.getText(1), item.getText(2)));
		}
		return rows;
	}

	private static String date(RevCommit commit) {
		return FORMATS.getDateFormat().format(commit.getAuthorIdent().getWhen());
	}

	/**
	 * Searches depth first in child order and returns the first control of the type that passes
	 * the test, or null when none does.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, java.util.function.Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				final T found = find((Composite) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void waitFor(BooleanSupplier condition) {
		// There is a ten-second limit; between checks, events are pumped so that updates posted
		// from the task threads are processed.
		final long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			dispatch(10);
		}
	}

	private void dispatch(long millis) {
		final long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// readAndDispatch returns false when no event was waiting; the short sleep then avoids
			// spinning until the time is up.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(2);
				}
				catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
