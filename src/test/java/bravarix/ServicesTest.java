/*
 * Exercises services reached from the window and the preferences: the crash-report question, the
 * preferences dialog with its account fields and Register, update download and install, and the
 * licence ping. Programs under stubs/ are started as child processes that print their port first,
 * and they are destroyed after each test. setUp points the settings directory at a temporary
 * folder, so stored answers and user info land there. Dialogs are answered by a timer on the UI
 * thread while the code under test waits for them.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServicesTest
{
	@TempDir
	Path dir;

	/**
	 * Every process started by startStub is kept here so that tearDown can destroy it and no
	 * server outlives its test.
	 */
	private final List<Process> stubs = new ArrayList<>();
	private String settingsDir;

	@BeforeEach
	void setUp()
	{
		// The value from before the test is kept so that tearDown can put it back.
		settingsDir = System.getProperty(Preferences.SETTINGS_DIR_PROPERTY);
		System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, dir.resolve("settings").toString());
	}

	@AfterEach
	void tearDown()
	{
		stubs.forEach(Process::destroy);
		System.clearProperty("license.serverPing.url");
		System.clearProperty("license.serverPing.method");
		if (settingsDir != null) {
			System.setProperty(Preferences.SETTINGS_DIR_PROPERTY, settingsDir);
		}
	}

	/** Starts a stand-in of stubs/ and returns the port it prints first. */
	private int startStub(String... command) throws Exception
	{
		// The child's stderr goes to the test's own, so a failing stub shows in the test output.
		final Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		stubs.add(process);
		// Blocks until the first line arrives; a missing or non-numeric line throws.
		return Integer.parseInt(new BufferedReader(new InputStreamReader(process.getInputStream())).readLine().trim());
	}

	/** Runs the hand on the first dialog that opens over the window, while the caller waits for it. */
	private void onDialog(Display display, Shell window, List<String> seen, java.util.function.Consumer<Shell> hand)
	{
		// After 100 ms the timer runs on the UI thread, while the caller is blocked pumping events
		// for its dialog; each child shell of the window is recorded by title and handed over.
		display.timerExec(100, () -> {
			for (Shell dialog : window.getShells()) {
				seen.add(dialog.getText());
				hand.accept(dialog);
			}
		});
	}

	private static <T extends Control> List<T> find(Composite parent, Class<T> type)
	{
		final List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			// Recurses depth first in child order; the tests rely on that order when they take
			// texts by index.
			if (c instanceof Composite composite) {
				found.addAll(find(composite, type));
			}
		}
		return found;
	}

	private static void press(Shell dialog, String text)
	{
		final Button button = find(dialog, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow();
		// A check box is toggled before the event, because a synthetic Selection does not change
		// its state as a click would.
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void crashReportsAreAskedOnceAndTheAnswerIsStored()
	{
		final Display display = Display.getDefault();
		final Shell window = new Shell(display);
		final List<String> seen = new ArrayList<>();
		try {
			new Context(() -> window, dir, Main.createServices(dir, new ViewModel(new BlameCache(), new TopicRouter(), () -> null, new SettingsBuilder()), Runnable::run));
			onDialog(display, window, seen, dialog -> {
				// The button with empty text is pressed, toggled if it is a check box, then Exit
				// closes the dialog; isAccepted below shows that this stored consent.
				press(dialog, "");
				press(dialog, "Exit");
			});
			// showIfNeeded returns only once the timer has answered its dialog.
			assertTrue(CrashReportingPage.showIfNeeded(new CrashSettings()));
			assertEquals(List.of("BravaRix - Crash Reporting"), seen);
			assertTrue(new CrashSettings().isAccepted());
			// The second call must show no dialog: the list still holds one title, because the
			// timer found no shell to record.
			onDialog(display, window, seen, Shell::close);
			assertTrue(CrashReportingPage.showIfNeeded(new CrashSettings()));
			assertEquals(1, seen.size(), seen.toString());
		}
		finally {
			display.dispose();
		}
	}

	@Test
	void preferencesShowTheStoredCrashAnswerAndTheUnlicensedAccountWhoseRegisterKeepsItUnlicensed()
	{
		final Display display = Display.getDefault();
		final Shell window = new Shell(display);
		try {
			// An accepted crash answer and an account without a name are stored before the dialog
			// reads them.
			new CrashSettings().setAccepted(true);
			new UserInfo("", "ann@example.org").save();
			PreferencesDialog.createAction(() -> window).run();
			Shell dialog = window.getShells()[0];
			final List<String> values = find(dialog, Text.class).stream().map(Text::getText).toList();
			// The two texts show the licence state and the stored e-mail.
			assertEquals(List.of("<unlicensed>", "ann@example.org"), values);
			// A selected button with empty text reflects the stored crash answer.
			assertTrue(find(dialog, Button.class).stream().anyMatch(b -> b.getText().equals("") && b.getSelection()));
			press(dialog, "Register");
			// Register opens its own shell under the window, found by its title.
			final Shell register = java.util.Arrays.stream(window.getShells()).filter(shell -> shell.getText().equals("Register")).findFirst().orElseThrow();
			final List<Text> fields = find(register, Text.class);
			fields.get(0).setText("Ann");
			fields.get(1).setText("ann@example.com");
			// OK in Register and then OK in the preferences store the new name and e-mail. The
			// licence stays unlicensed, and the reopened dialog shows the new address.
			press(register, "OK");
			press(dialog, "OK");
			assertTrue(new CrashSettings().isAccepted());
			assertEquals("ann@example.com", Product.getEmail());
			assertFalse(LicenseProvider.STORED.getLicense().isLicensed());
			PreferencesDialog.createAction(() -> window).run();
			dialog = window.getShells()[0];
			assertEquals(List.of("<unlicensed>", "ann@example.com"), find(dialog, Text.class).stream().map(Text::getText).toList());
		}
		finally {
			display.dispose();
		}
	}

	@Test
	void anOfferedUpdateIsDownloadedAndInstalledThroughThePkexecStandInAndItsFailureReported() throws Exception
	{
		final Path content = Files.createDirectories(dir.resolve("content"));
		// The bundle's launcher script writes a "started" marker next to itself, which proves that
		// the installed copy ran.
		Files.writeString(content.resolve(UpdaterWindow.LAUNCHER), "#!/bin/sh\necho started > \"$(dirname \"$0\")/started\"\n");
		content.resolve(UpdaterWindow.LAUNCHER).toFile().setExecutable(true);
		final Path server = Files.createDirectories(dir.resolve("server"));
		// tar must exit with 0; the archive's name carries version 9.1, which check() reports
		// back.
		assertEquals(0, new ProcessBuilder("tar", "-czf", server.resolve("bravarix-9.1-b900.tar.gz").toString(), "-C", content.toString(), ".").start().waitFor());
		// Port 0 lets the server take a free port, which it prints and startStub returns.
		final int port = startStub("python3", "stubs/update-server", server.toString(), "0");
		final Path install = Files.createDirectories(dir.resolve("install"));
		System.setProperty("update.serverUrl", "http://127.0.0.1:" + port);
		System.setProperty("update.installDir", install.toString());
		// Helper programs are looked up in stubs/ through the search-path property.
		System.setProperty(LauncherPaths.SEARCH_PATH_KEY, Path.of("stubs").toAbsolutePath().toString());
		try {
			final UpdateInfo update = CheckForUpdatesAction.check();
			assertEquals("9.1", update.getVersion());
			final LauncherPaths paths = LauncherPaths.fromPreferences();
			final Path bundle = CheckForUpdatesAction.download(update, paths);
			// After install, the launcher is in the install directory and executable, it has run,
			// and both scripts were written to the launcher paths.
			assertTrue(CheckForUpdatesAction.install(paths, bundle, new LinuxUpdateLauncher(), true));
			assertTrue(Files.isExecutable(install.resolve(UpdaterWindow.LAUNCHER)));
			assertEquals("started", Files.readString(install.resolve("started")).trim());
			assertTrue(Files.isRegularFile(paths.getFile("launcher.sh")) && Files.isRegularFile(paths.getFile("elevation.sh")));
			// a java that doesn't start the updater leaves its marker: the elevation script reports how far it got
			System.setProperty("debug.launcher.javaExecutable", "/bin/false");
			assertThrows(UpdaterException.class, () -> CheckForUpdatesAction.install(paths, bundle, new LinuxUpdateLauncher(), true));
			// The status left by the failed run is compared in full, ending with the current
			// build.
			assertEquals("pkexec1,31," + Build.getBuild(), CheckForUpdatesAction.readStatus(paths));
		}
		finally {
			// Cleared in finally, so a failed assertion does not leave the update properties set
			// for later tests.
			for (String key : List.of("update.serverUrl", "update.installDir", LauncherPaths.SEARCH_PATH_KEY, "debug.launcher.javaExecutable")) {
				System.clearProperty(key);
			}
		}
	}

	@Test
	void licencePingReachesTheRefusingServerWithExpandedPlaceholdersAndLogsTheRefusal() throws Exception
	{
		final Path requests = dir.resolve("requests");
		// The server logs each request line to the given file; port 0 as before.
		final int port = startStub("python3", "stubs/license-server", "--log", requests.toString(), "0");
		new UserInfo("", "ann@example.org").save();
		final List<LogRecord> logged = new ArrayList<>();
		// The handler collects records from the ping's logger, so the refusal can be checked.
		final Handler handler = new Handler() {
			@Override public void publish(LogRecord record) { logged.add(record); }
			@Override public void flush() { }
			@Override public void close() { }
		};
		final java.util.logging.Logger log = java.util.logging.Logger.getLogger("bravarix.license.serverPing");
		log.addHandler(handler);
		try {
			// Placeholders are expanded and URL-encoded: ${email} from the stored user info,
			// ${prop.user.home} from the system property, and the unknown ${what} becomes "?",
			// sent as %3F.
			System.setProperty("license.serverPing.url", "http://127.0.0.1:" + port + "/ping?email=${email}&home=${prop.user.home}&x=${what}");
			// join waits for the background ping to end before the next one starts and before the
			// request log is read.
			Main.startLicensePing().join();
			// a POST of a URL without a query sends an empty body
			System.setProperty("license.serverPing.url", "http://127.0.0.1:" + port + "/ping");
			System.setProperty("license.serverPing.method", "POST");
			Main.startLicensePing().join();
		}
		finally {
			// The handler is removed even on failure, so later logging does not add to this test's
			// list.
			log.removeHandler(handler);
		}
		assertEquals(List.of("GET /ping?email=ann%40example.org&home=" + URLEncoder.encode(System.getProperty("user.home"), StandardCharsets.UTF_8) + "&x=%3F",
		                     "POST /ping"), Files.readAllLines(requests));
		// There are two records, one per refused ping; the first carries an exception whose
		// message holds the 403 status.
		assertEquals(2, logged.size());
		assertTrue(logged.get(0).getThrown().getMessage().contains("403"), logged.get(0).getThrown().toString());
	}
}
