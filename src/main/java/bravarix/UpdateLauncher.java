/*
 * Defines a platform update launcher: where the bundled JRE lives and how it is unpacked, copying
 * the icon, writing the launcher script, and running it directly or with elevation. Defaults cover
 * launchers without elevation: supportsElevation returns false and launch delegates to the static
 * launchDirectly, which starts a script, waits for it and turns a non-zero exit into an
 * UpdaterException.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Path;

import com.miratra.exec.io.ExecException;
import com.miratra.exec.io.PathUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface UpdateLauncher {

	/**
	 * Implementations that can run runElevated override this to return true.
	 */
	default boolean supportsElevation() {
		return false;
	}
	
	@NotNull TreePath getJrePath();

	Path getJreArchive(@NotNull final Path updateDir) throws IOException;
	
	void extractJre(@NotNull final Path archiveFile, @NotNull final Path targetDir, @NotNull final TaskRunner runner) throws ExecException;

	/**
	 * Returns the path of the written launcher script, which the caller then runs directly or
	 * through runElevated.
	 */
	@NotNull Path createLauncherScript(@NotNull final String mainContentsLine,
			@NotNull final Path targetAppDir,
			@NotNull final Path targetAppExe,
			@NotNull final Path jreDir,
			@NotNull final Path updateDir,
			@NotNull final Path statusFile,
			@NotNull final Path logFile,
			final Path tmpFile,
			final Path pidFile,
			final boolean isElevated) throws IOException;


	default boolean launch(@NotNull final Path updateDir,
			@NotNull final Path targetAppDir,
			final int exitCode,
			@NotNull final Path jreDir,
			final long startMillis,
			 @NotNull Path logFile,
			@Nullable final Path javaLogFile,
			@NotNull final Path statusFile, 
			@NotNull final Path outputLogFile,
			@NotNull final Path errorLogFile) throws IOException, InterruptedException {
		// The default runs statusFile as the script, with updateDir as working directory; the
		// other arguments are not used here.
		return launchDirectly(statusFile, updateDir, outputLogFile, errorLogFile);
	}

	/**
	 * Runs script as a single executable with no arguments and blocks until it exits.
	 * Returns false when startProcess yields no process.
	 */
	static boolean launchDirectly(@NotNull final Path script, @NotNull final Path workingDir, final Path outputLogFile, final Path errorLogFile) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder();
		// The script path is the whole command, so the script must be executable and start with
		// its own interpreter line.
		builder.command(PathUtil.getPathString(script));
		builder.redirectOutput(outputLogFile.toFile());
		builder.redirectError(errorLogFile.toFile());
		builder.directory(workingDir.toFile());
		Process process = LauncherPaths.startProcess(builder);
		if (process == null)
			return false;
		// Blocks the calling thread until the script exits.
		int resultCode = process.waitFor();
		
		if (resultCode != 0) {
			Build.getLog().error("Launcher invocation of '" + PathUtil.getPathString(script) + "' failed with result=" + resultCode);
			// The last flag is true only for a negative result code; every non-zero code is logged
			// before the throw.
			throw new UpdaterException("Launching updater directly failed.", "launching updater directly failed (" + resultCode + ")", "The process could not be started.", null, false, resultCode < 0);
		}
		
		return true;
	}
	
	/**
	 * Runs launcherScript with raised privileges; implementations that return false from
	 * supportsElevation still have to provide it.
	 */
	boolean runElevated(@NotNull final Path launcherScript,
			 @NotNull final Path targetAppExe,
			@NotNull final Path updaterAppExe,
			@NotNull final Path updateDir,
			final int exitCode,
			@NotNull final Path tmpUpdateDir,
			final long startMillis,
			 @NotNull Path logFile,
			@Nullable final Path javaLogFile,
			@NotNull final Path statusFile, 
			@NotNull final Path outputLogFile,
			@NotNull final Path errorLogFile,
			@NotNull final Path tmpFile,
			@NotNull final Path updaterPidFile,
			@NotNull final InstallationFiles installationFiles,
			@NotNull final Path installPathFile) throws IOException, InterruptedException;

	/**
	 * Copies the app icon from the installed target into updateDir for later use by the launcher
	 * script.
	 */
	void copyIcon(@NotNull InstallationFiles installationFiles, @NotNull final Path updateDir, @NotNull final Path targetDir) throws IOException;
}
