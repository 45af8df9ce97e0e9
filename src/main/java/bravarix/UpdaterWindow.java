package bravarix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.miratra.exec.io.FileUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The updater, a program of its own that the launcher script runs: {@code UpdaterWindow <bundle> <install-dir>
 * <started-marker>}. Its window shows the steps while it unpacks the bundle (a .tar.gz) next to the installation,
 * checks it, copies it over the installation and cleans up; a failed step can be retried. It ends with status 0 once
 * installed, else 1.
 */
public final class UpdaterWindow implements ActionListener
{
	/** The program's start script in an installation. */
	static final String LAUNCHER = "bravarix";

	final String title = Product.getName() + " Updater";
	final Step checkingStep;
	final Step unpackingStep;
	final Step verifyingStep;
	final Step installingStep;
	final Step cleanupStep;
	final Consumer<String> progressReporter;
	private final Shell shell;
	private final List<Step> steps;
	private boolean retry;

	UpdaterWindow(@NotNull Display display)
	{
		// Title and border only, so the shell has no close button.
		shell = new Shell(display, SWT.TITLE | SWT.BORDER);
		shell.setText(title);
		shell.setLayout(new GridLayout());
		checkingStep = new Step("Checking the update");
		unpackingStep = new Step("Unpacking the update");
		verifyingStep = new Step("Verifying the update");
		installingStep = new Step("Installing the update");
		cleanupStep = new Step("Cleaning up");
		// Order here matches the on-screen order, which comes from the order the Step labels were
		// created above.
		steps = List.of(checkingStep, unpackingStep, verifyingStep, installingStep, cleanupStep);
		final Label status = new Label(shell, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData)status.getLayoutData()).widthHint = 400;
		// May be called from any thread. asyncExec moves the update to the GUI thread, and the
		// dispose check drops lines arriving after the window is gone.
		progressReporter = line -> display.asyncExec(() -> {
			if (!status.isDisposed()) {
				status.setText(line);
			}
		});
		shell.pack();
		shell.open();
	}

	@Override
	@NotNull
	public Shell getShell()
	{
		return shell;
	}

	/** Marks the current step and the steps passed; null for none, once finished. */
	void highlightStep(@Nullable Step current, @NotNull Step... passed)
	{
		for (Step step : steps) {
			// Unmarked steps get three spaces, keeping names aligned with the marked ones.
			step.label.setText((step == current ? "\u25B6 " : Arrays.asList(passed).contains(step) ? "\u2713 " : "   ") + step.name);
		}
		shell.layout();
		// Pumps events for at least 50 ms and until the queue is empty, so the new marks are
		// painted before the blocking work continues.
		final long end = System.currentTimeMillis() + 50;
		while (shell.getDisplay().readAndDispatch() || System.currentTimeMillis() < end) {
			// the window is drawn by its events, which the install on this thread would hold up
		}
	}

	/** Tells what failed and lets the user retry or exit. */
	void reportFailure(@NotNull String what, @NotNull String message)
	{
		// Retries only when the dialog returns 2; every other result ends the install.
		retry = new RetryExitDialog(title, "The update failed: " + what, message, this).open() == 2;
	}

	/** Installs the bundle step by step, retried as the user asks: true once installed, false when they gave up. */
	boolean install(@NotNull WizardNavigator wizard, @NotNull Path bundle, @NotNull Path installDir)
	{
		// The work directory sits next to the installation: "app" unpacks into "app.new".
		final Path work = installDir.resolveSibling(installDir.getFileName() + ".new");
		while (true) {
			try {
				wizard.showChecking();
				if (!Files.isRegularFile(bundle)) {
					throw new IOException("There is no update " + bundle);
				}
				Files.createDirectories(installDir);
				wizard.showUnpacking();
				// Clears what an earlier failed attempt left, so old files cannot mix into this
				// bundle.
				FileUtil.deleteDirectory(work, true, Patterns.ACCEPT_ALL, Patterns.ACCEPT_ALL);
				Files.createDirectories(work);
				wizard.execute("tar", "-xzf '" + bundle + "' -C '" + work + "'");
				wizard.showVerifying();
				// The installation is not touched unless the unpacked tree holds an executable
				// launcher.
				if (!Files.isExecutable(work.resolve(LAUNCHER))) {
					throw new IOException("The update holds no program '" + LAUNCHER + "'.");
				}
				wizard.showInstalling();
				// The walk yields a directory before its contents, so targets exist before files
				// are copied into them. Files only in installDir are left alone.
				try (Stream<Path> files = Files.walk(work)) {
					for (Path file : (Iterable<Path>)files::iterator) {
						// The walk starts with work itself, which relativizes to "" and so maps to
						// installDir.
						final Path target = installDir.resolve(work.relativize(file).toString());
						if (Files.isDirectory(file)) {
							Files.createDirectories(target);
						}
						else {
							// Existing files are overwritten; COPY_ATTRIBUTES keeps the file's
							// attributes where the file system supports copying them.
							Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
						}
					}
				}
				wizard.showCleaningUp();
				FileUtil.deleteDirectory(work, true, Patterns.ACCEPT_ALL, Patterns.ACCEPT_ALL);
				wizard.showFinish();
				return true;
			}
			catch (IOException | UncheckedIOException ex) {
				Build.getLog().error("Update failed", ex);
				// A null exception message is shown as "null".
				wizard.reportFailure(bundle.toString(), String.valueOf(ex.getMessage()));
				// retry is set only by reportFailure. When it is true the loop starts again from
				// the check.
				if (!retry) {
					return false;
				}
			}
		}
	}

	public static void main(String[] args) throws IOException
	{
		// Fewer than three arguments fail here with ArrayIndexOutOfBoundsException. The started
		// marker is removed before the window opens.
		Files.deleteIfExists(Paths.get(args[2]));
		final Display display = new Display();
		boolean installed = false;
		try {
			final UpdaterWindow window = new UpdaterWindow(display);
			installed = window.install(new InstallWizardSteps(window), Paths.get(args[0]), Paths.get(args[1]));
		}
		finally {
			// Disposed even when install throws; in that case System.exit is not reached and the
			// exception leaves main.
			display.dispose();
		}
		// Status 0 once installed; 1 when the user gave up.
		System.exit(installed ? 0 : 1);
	}

	/** A step of the update, a line in the window. */
	final class Step
	{
		private final String name;
		private final Label label;

		private Step(String name)
		{
			this.name = name;
			// Each label is added to the shell when its Step is built, so construction order is
			// the display order. The three spaces match highlightStep's unmarked form.
			label = new Label(shell, SWT.NONE);
			label.setText("   " + name);
		}
	}
}
