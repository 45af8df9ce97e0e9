/*
 * Drives the Customize Accelerators dialog, the action registry and the text completion popup with
 * events sent straight to SWT widgets. Each test points the settings directory at its own
 * temporary dir before the default display and a window shell are made, and accelerators.yml is
 * read from and written to that dir, so no state carries across tests. start builds the
 * accelerators from that dir and adds three actions. The helpers find a child shell by its
 * dialogId data, press enabled buttons, select table rows with their listeners fired, send
 * key-downs and read a row's columns.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class AcceleratorsTest
{
	/**
	 * Ids of the three actions that start adds; their strings are also the keys under main in the
	 * saved file.
	 */
	private static final ActionId ALPHA = ActionId.create("alpha");
	private static final ActionId BETA = ActionId.create("beta");
	private static final ActionId GAMMA = ActionId.create("gamma");

	@TempDir
	Path dir;

	private Display display;
	private Shell window;

	@BeforeEach
	void setUp()
	{
		// The same dir is later handed to Main.createAccelerators, so each test's file lives in
		// one fresh place.
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, dir.toString());
		display = Display.getDefault();
		window = new Shell(display);
	}

	@AfterEach
	void tearDown()
	{
		System.clearProperty(Preferences.SETTINGS_DIR_PROPERTY);
		// Disposing the display makes the next Display.getDefault create a new one, so widgets of
		// one test never reach the next.
		display.dispose();
	}

	/** The start's key bindings plus three actions of a window with defaults Ctrl+A, Ctrl+B, Ctrl+G. */
	private Main.Accelerators start()
	{
		// Each call reads any accelerators.yml already in dir, so a second call after OK acts like
		// a program restart.
		final Main.Accelerators accelerators = Main.createAccelerators(dir);
		accelerators.createAction(ALPHA, "Alpha").withKeyCode(SWT.CTRL, 'A');
		accelerators.createAction(BETA, "Beta").withKeyCode(SWT.CTRL, 'B');
		accelerators.createAction(GAMMA, "Gamma").withKeyCode(SWT.CTRL, 'G');
		return accelerators;
	}

	private Shell dialog(String id)
	{
		return Arrays.stream(window.getShells()).filter(s -> id.equals(s.getData("dialogId"))).findFirst().orElseThrow();
	}

	private static void click(Shell dialog, String text)
	{
		final Button button = ConfigureRefGroupsDialogTest.find(dialog, Button.class, new ArrayList<>()).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow();
		// A disabled button fails here with its label as the message, instead of being clicked
		// without effect.
		assertTrue(button.isEnabled(), text);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static void select(Table table, String label)
	{
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getText(0).equals(label)) {
				// setSelection alone sends no Selection event, so the listeners are fired by hand;
				// a missing label fails the test.
				table.setSelection(i);
				table.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail(label);
	}

	private static void press(Control control, int modifiers, int keyCode)
	{
		final Event event = new Event();
		event.keyCode = keyCode;
		event.character = (char)keyCode;
		event.stateMask = modifiers;
		control.notifyListeners(SWT.KeyDown, event);
	}

	private static String row(Table table, String label)
	{
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getText(0).equals(label)) {
				// Column 1 joined to column 2; for example, Beta after Clear Others gives
				// Ctrl+A|Ctrl+B, which is its new key and then its default.
				return table.getItem(i).getText(1) + "|" + table.getItem(i).getText(2);
			}
		}
		return fail(label);
	}

	@Test
	void customizeAssignsClearsAndResetsAndSavesOnlyTheChangedIds() throws Exception
	{
		final ViewOptions options = new ViewOptions();
		final Action customize = start().customize(() -> window, new Settings(), options);
		ActionRegistry.invoke("customize");
		final Shell page = dialog("scCustomizeAccelerators");
		final Table table = ConfigureRefGroupsDialogTest.find(page, Table.class, new ArrayList<>()).get(0);
		final Text field = ConfigureRefGroupsDialogTest.find(page, AcceleratorField.class, new ArrayList<>()).get(0).getTextControl();

		// a new key without conflict, then back to the default (none)
		select(table, "Customize");
		press(field, SWT.CTRL, 'k');
		click(page, "Assign");
		assertEquals("Ctrl+K|<none>", row(table, "Customize"));
		click(page, "Reset");
		assertEquals("|", row(table, "Customize"));

		// Beta takes Alpha's key: the conflict is shown, and Clear Others unbinds Alpha
		select(table, "Beta");
		press(field, SWT.CTRL, 'a');
		// The conflict is reported while the key is typed, before Assign is pressed.
		assertTrue(ConfigureRefGroupsDialogTest.find(page, org.eclipse.swt.widgets.Label.class, new ArrayList<>()).stream().anyMatch(l -> l.getText().equals("This accelerator is already used for Alpha.")));
		click(page, "Assign");
		// Assigning a key that is already used opens a second dialog; Clear Others unbinds Alpha,
		// so Beta alone holds Ctrl+A.
		click(dialog("qEditAcceleratorsConflicting"), "Clear Others");
		assertEquals("Ctrl+A|Ctrl+B", row(table, "Beta"));
		assertEquals("|Ctrl+A", row(table, "Alpha"));

		select(table, "Gamma");
		click(page, "Clear");
		assertEquals("|Ctrl+G", row(table, "Gamma"));
		click(page, "OK");
		assertTrue(page.isDisposed());

		final Map<String, Object> file;
		try (Reader reader = Files.newBufferedReader(dir.resolve("accelerators.yml"))) {
			file = new Yaml().load(reader);
		}
		// A HashMap is used because Map.of rejects null values; null marks an action whose default
		// was cleared. Only the changed ids are written: customize, which was reset to its
		// default, is absent, and completionKeyStroke is stored as Ctrl+Space.
		final Map<String, Object> main = new HashMap<>();
		main.put("alpha", null);
		main.put("beta", "Ctrl+A");
		main.put("gamma", null);
		assertEquals(Map.of("completionKeyStroke", "Ctrl+Space", "main", main), file);
		assertNull(customize.getAccelerator());

		// after a restart
		final Main.Accelerators restarted = start();
		// The restart sees the saved file: Alpha and Gamma stay unbound, and Beta keeps Ctrl+A.
		assertNull(restarted.manager().getAccelerator(ALPHA));
		assertEquals(KeyStroke.of(SWT.CTRL, 'A'), restarted.manager().getAccelerator(BETA));
		assertNull(restarted.manager().getAccelerator(GAMMA));
	}

	@Test
	void aKeyResetToNoneLeavesTheMenuItem() throws Exception
	{
		// A saved key for customize, so the menu item starts with Ctrl+K after the tab.
		Files.writeString(dir.resolve("accelerators.yml"), "main:\n  customize: Ctrl+K\n");
		final Action customize = start().customize(() -> window, new Settings(), new ViewOptions());
		final MenuItem item = ViewBase.createMenu(new Menu(window, SWT.BAR), "&Tools", customize).getItem(0);
		assertEquals("Customize\tCtrl+K", item.getText());
		ActionRegistry.invoke("customize");
		final Shell page = dialog("scCustomizeAccelerators");
		select(ConfigureRefGroupsDialogTest.find(page, Table.class, new ArrayList<>()).get(0), "Customize");
		click(page, "Reset");
		click(page, "OK");
		// GTK shows the key that the text names after a tab, and keeps the one it showed when there is no tab
		assertEquals("Customize\t", item.getText());
	}

	@Test
	void theRegistryRunsActionsByIdAndRefusesDuplicatesAndUnbindableDefaults()
	{
		final Main.Accelerators accelerators = start();
		final Action customize = accelerators.customize(() -> window, new Settings(), new ViewOptions());
		assertSame(customize, accelerators.registry().get(AcceleratorsContribution.ID));
		assertThrows(DuplicateActionException.class, () -> accelerators.customize(() -> window, new Settings(), new ViewOptions()));
		// Unknown ids fail in two different ways: get trips an assertion, while execute throws
		// ActionNotFoundException.
		assertThrows(AssertionError.class, () -> accelerators.registry().get(ActionId.create("none")));
		assertThrows(ActionNotFoundException.class, () -> accelerators.registry().execute(new ActionContext("x") {}, ActionId.create("none")));
		// letters are bound by their upper-case code
		assertThrows(AssertionError.class, () -> accelerators.createAction(ActionId.create("lower"), "Lower").withKeyCode(SWT.CTRL, 'a'));
		assertThrows(AssertionError.class, () -> accelerators.createAction(ActionId.create("mac"), "Mac").withKeys(SWT.CTRL, 'H', SWT.COMMAND, 'H'));
	}

	@Test
	void theTriggerKeyOfTheSettingsOpensTheProposalsAndApplyingOneReplacesTheRange() throws Exception
	{
		Files.writeString(dir.resolve("accelerators.yml"), "completionKeyStroke: Ctrl+J\n");
		// Called only so that the Ctrl+J from the file takes effect; the returned accelerators are
		// not used.
		Main.createAccelerators(dir);
		window.setLayout(new org.eclipse.swt.layout.FillLayout());
		final Text text = new Text(window, SWT.SINGLE);
		window.open();
		new TextCompletionHandler()
		{
			@Override
			protected void computeProposals(TextContext context, Control control, ResultListener listener)
			{
				final String before = context.getTextBeforeCaret();
				// With the caret at 7 in "edit ma tail", before is "edit ma", word is "ma", and
				// the range starts at 7 - 2 = 5.
				final String word = before.substring(before.lastIndexOf(' ') + 1);
				final List<Proposal> proposals = List.of(new Proposal("main.c"), new Proposal("Makefile"), new Proposal("readme"));
				listener.consume(new ProposalRequest(context.getCaretPosition() - word.length(), word, word, proposals));
			}
		}.install(text);
		text.setText("edit ma tail");
		text.setSelection(7);

		// Ctrl+Space opens no popup, since the file made Ctrl+J the trigger.
		press(text, SWT.CTRL, ' ');
		assertEquals(0, window.getShells().length);
		press(text, SWT.CTRL, 'j');
		final Shell popup = window.getShells()[0];
		assertTrue(popup.isVisible());
		final Table list = ConfigureRefGroupsDialogTest.find(popup, Table.class, new ArrayList<>()).get(0);
		// readme is not listed: only the proposals starting with ma, ignoring case, remain.
		assertEquals(List.of("main.c", "Makefile"), Arrays.stream(list.getItems()).map(i -> i.getText(0)).toList());
		press(text, 0, SWT.ARROW_DOWN);
		// Arrow down picks Makefile; Enter replaces "ma" at 5..7, giving "edit Makefile tail" with
		// the caret at 5 + 8 = 13.
		press(text, 0, SWT.CR);
		assertFalse(popup.isVisible());
		assertEquals("edit Makefile tail", text.getText());
		assertEquals(13, text.getCaretPosition());

		// typing on after the popup closed leaves it closed
		press(text, 0, 'e');
		// Drains the queued events, so any deferred reopening would have run before the check.
		while (display.readAndDispatch()) {
		}
		assertFalse(popup.isVisible());
	}
}
