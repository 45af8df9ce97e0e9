/*
 * Opens the prompt that asks for ref group and single patterns on a fresh, empty repository and
 * drives it through its widgets. One test fills both pattern fields, ticks the suppression box and
 * confirms; it then checks the repository config, the model's RefMapping, the stored preference,
 * and that the prompt opens no more. The other test checks that an invalid regex disables OK and
 * that Cancel leaves model and settings untouched. Errors the dialog reports are collected in a
 * list that tearDown requires to be empty.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigureRefGroupsDialogTest
{
	@TempDir
	Path dir;

	private Display display;
	private Shell window;
	private final SharedRepositoryPool pool = new SharedRepositoryPool();
	private final ViewModel model = new ViewModel(new BlameCache(), new TopicRouter(), () -> new DateFormatProvider.Formats("yyyy-MM-dd"), new SettingsBuilder());
	private final List<Throwable> errors = new ArrayList<>();

	@BeforeEach
	void setUp() throws Exception
	{
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, dir.resolve("settings").toString());
		Git.init().setDirectory(dir.resolve("repo").toFile()).call().close();
		display = Display.getDefault();
		window = new Shell(display);
	}

	@AfterEach
	void tearDown()
	{
		System.clearProperty(Preferences.SETTINGS_DIR_PROPERTY);
		display.dispose();
		assertEquals(List.of(), errors);
	}

	/** The automatic prompt, with tasks run inline: the dialog if one opened, else null. */
	private Shell prompt()
	{
		// Tasks run inline through Runnable::run and the dialog gets window as its parent, so on
		// return any dialog that opened is already a child shell of window.
		ConfigureRefGroupsDialog.openIfNotSuppressed(new RepoPath(dir.resolve("repo")), pool, model, new PreferenceStore(), errors::add, Runnable::run, new UiDispatcher(() -> window));
		return window.getShells().length == 0 ? null : window.getShells()[0];
	}

	/**
	 * Depth-first search through every nested Composite that adds each control of the given type
	 * to found in tree order and returns that same list.
	 */
	static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found)
	{
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite composite) {
				find(composite, type, found);
			}
		}
		return found;
	}

	private static Button button(Shell dialog, String text)
	{
		// Matches by prefix, so a button whose text goes on past the given words still matches;
		// orElseThrow fails the test if no button fits.
		return find(dialog, Button.class, new ArrayList<>()).stream().filter(b -> b.getText().startsWith(text)).findFirst().orElseThrow();
	}

	@Test
	void promptSavesThePatternsToTheConfigAndTheModelAndIsNotShownAgain() throws Exception
	{
		Shell dialog = prompt();
		assertEquals("dgRegMapperGroupConfig", dialog.getData("dialogId"));
		List<PatternField> fields = find(dialog, PatternField.class, new ArrayList<>());
		// Patterns are split at commas; the escaped comma in \\d{1\\,3} stays inside the
		// quantifier instead of starting a new pattern.
		fields.get(0).setText("refs/tags/build(?<name>.*), refs/tags/v\\d{1\\,3}");
		fields.get(1).setText("refs/heads/main");
		button(dialog, "Don't show again").setSelection(true);
		button(dialog, "OK").notifyListeners(SWT.Selection, new Event());
		assertTrue(dialog.isDisposed());

		try (Git git = Git.open(dir.resolve("repo").toFile())) {
			StoredConfig config = git.getRepository().getConfig();
			// Stored joined by a bare comma: the space after the comma is gone and the escape is
			// kept.
			assertEquals("refs/tags/build(?<name>.*),refs/tags/v\\d{1\\,3}", config.getString("refmapping", null, "groups"));
			assertEquals("refs/heads/main", config.getString("refmapping", null, "singles"));
		}
		RefMapping mapping = model.getRefMapping();
		// The model gets the pattern unescaped, with {1,3} as a real quantifier.
		assertEquals(List.of("refs/tags/build(?<name>.*)", "refs/tags/v\\d{1,3}"), mapping.getGroups().stream().map(p -> p.pattern()).toList());
		assertEquals("refs/heads/main", mapping.getSingles().get(0).pattern());
		assertTrue(new PreferenceStore().getBoolean("refmapping.config.dontShowAgain", false));

		// A second prompt opens nothing while the suppression flag is set, and still nothing once
		// the flag is cleared, because a mapping now exists.
		assertNull(prompt(), "suppressed");
		new PreferenceStore().setBoolean("refmapping.config.dontShowAgain", false);
		assertNull(prompt(), "a mapping is configured");
	}

	@Test
	void anInvalidRegexIsRefused()
	{
		Shell dialog = prompt();
		List<PatternField> fields = find(dialog, PatternField.class, new ArrayList<>());
		fields.get(1).setText("refs/heads/(main");
		Button ok = button(dialog, "OK");
		assertFalse(ok.isEnabled());
		assertTrue(find(dialog, Label.class, new ArrayList<>()).stream().anyMatch(l -> l.getText().startsWith("Please enter a valid")));
		// notifyListeners fires even on a disabled button, so this checks that the dialog itself
		// refuses an invalid pattern.
		ok.notifyListeners(SWT.Selection, new Event());
		assertFalse(dialog.isDisposed());

		fields.get(1).setText("refs/heads/main");
		assertTrue(ok.isEnabled());
		button(dialog, "Cancel").notifyListeners(SWT.Selection, new Event());
		assertTrue(dialog.isDisposed());
		assertSame(RefMapping.EMPTY, model.getRefMapping());
		// Cancel writes no preferences file at all.
		assertFalse(dir.resolve("settings").resolve(Preferences.FILE_NAME).toFile().exists());
	}
}
