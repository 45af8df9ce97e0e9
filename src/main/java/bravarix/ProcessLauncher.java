package bravarix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the programs of the updater: the arguments are split like a command line, the output lines go to the
 * progress reporter.
 */
final class ProcessLauncher
{
	private ProcessLauncher()
	{
	}

	/**
	 * Runs the program and waits for it.
	 *
	 * @throws UncheckedIOException with an {@link UpdaterException} when it can't be started or ends with an error
	 */
	static void launch(@Nullable Shell parent, @NotNull String title, @NotNull String path, @NotNull String args, boolean reportOutput, @NotNull Consumer<String> progressReporter)
	{
		// With reportOutput false the output is discarded and the loop below ends at once.
		final Process process = start(title, path, args, reportOutput);
		// Errors come merged into this stream; it is read to the end before waitFor so a full pipe
		// cannot stall the program.
		try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = output.readLine(); line != null; line = output.readLine()) {
				// Lines are read even when not reported, to drain the pipe.
				if (reportOutput) {
					progressReporter.accept(line);
				}
			}
			final int code = process.waitFor();
			// Any exit code other than 0 counts as failure.
			if (code != 0) {
				throw new UncheckedIOException(new UpdaterException(title + ": '" + path + "' failed.", "running " + path + " " + args + " ended with " + code, "The program ended with an error.", null, true, false));
			}
		}
		catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		catch (InterruptedException ex) {
			// Restores the interrupt flag before turning the interruption into an exception.
			Thread.currentThread().interrupt();
			throw new UncheckedIOException(new UpdaterException(title + ": interrupted.", "waiting for " + path, "The updater was interrupted.", ex, false, true));
		}
	}

	/** Starts the program so that it outlives the updater, which is about to end. */
	static void launchBeforeExit(@Nullable Shell parent, @NotNull String title, @NotNull String path, @NotNull String args, boolean reportOutput, @NotNull Consumer<String> progressReporter)
	{
		// The output is discarded and the program is not waited for.
		progressReporter.accept("Starting " + path);
		start(title, path, args, false);
	}

	private static Process start(String title, String path, String args, boolean readOutput)
	{
		final List<String> command = new ArrayList<>();
		command.add(path);
		try {
			// path stays one element; only args are split like a command line.
			command.addAll(CommandLineParser.parse(args, name -> null, null));
		}
		catch (ParseException ex) {
			throw new UncheckedIOException(new UpdaterException(title + ": bad arguments.", "parsing " + args, ex.getMessage(), ex, true, false));
		}
		// Errors are merged into the output, so one stream covers both.
		final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		if (!readOutput) {
			// Nobody reads the output, so it is discarded instead of filling the pipe.
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		}
		final Process process = LauncherPaths.startProcess(builder);
		// null means the program could not be started.
		if (process == null) {
			throw new UncheckedIOException(new UpdaterException(title + ": '" + path + "' could not be started.", "starting " + path, "The program could not be started.", null, true, false));
		}
		return process;
	}
}
