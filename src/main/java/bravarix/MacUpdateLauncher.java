/*
 * Prepares and starts a macOS update: it locates and unpacks the bundled JRE with tar, copies the
 * app icon into the update directory, and writes shell scripts that run the updater.
 * createLauncherScript writes a script that deletes the lock file, runs java with the given
 * arguments, writes failures to the status file and, when not elevated, reopens the target app.
 * runElevated wraps that launcher script in a second script that runs it through osascript with
 * administrator privileges and then opens the updater app. The wrapper's exit code becomes
 * success, an ElevationCancelledException or an UpdaterException. copyIcon must run before
 * createLauncherScript, or the dock icon option is left out.
 */
package bravarix;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.miratra.exec.io.ExecException;
import com.miratra.exec.io.FileUtil;
import com.miratra.exec.io.PathUtil;
import com.miratra.exec.io.ProcessExecutor;
import org.jetbrains.annotations.NotNull;

class MacUpdateLauncher implements UpdateLauncher {

	

	@Override
	public boolean supportsElevation() {
		// Always true, so callers may take the runElevated path on this platform.
		return true;
	}

	@Override
	public @NotNull TreePath getJrePath() {
		// A path relative to the app bundle root, where the JRE lives inside the bundle.
		return TreePath.of("Contents/Resources/jre");
	}

	@Override
	public Path getJreArchive(@NotNull final Path updateDir) throws IOException {
		return LauncherPaths.resolvePath(updateDir, "sy-jre.tar.gz");
	}

	@Override
	public void extractJre(@NotNull final Path archiveFile, @NotNull final Path targetDir, @NotNull final TaskRunner runner) throws ExecException {
		// Runs the system tar to gunzip and unpack the archive into targetDir; tar's output is
		// only logged, not checked.
		final String output = ProcessExecutor.executeForOutput(Arrays.asList("/usr/bin/tar", "-xzf", PathUtil.getPathString(archiveFile), "-C", PathUtil.getPathString(targetDir)), runner);
		Build.getLog().info("extracting jre: " + output);
	}

	@Override
	public void copyIcon(@NotNull final InstallationFiles installationFiles, @NotNull final Path updateDir, @NotNull final Path targetDir) throws IOException {
		// A bundle without the icon is only a warning, and nothing is copied.
		InstallationEntry icon = installationFiles.getEntry(TreePath.of("Contents/Resources/icon.icns"));
		if (icon == null) {
			Build.getLog().warn("no icon.icns file found");
			return;
		}
		// The target name here must match the one createLauncherScript checks, since that check
		// decides whether the dock icon option is added.
		final Path targetIcon = updateDir.resolve(LauncherPaths.getFilePrefix() + "icon.icns");
		// The source is the icon entry's name resolved against targetDir, so the icon is copied
		// from the installed app.
		FileUtil.copyFile(targetDir.resolve(Assertions.checkNotNull(icon.getName())), targetIcon);
	}

	@Override
	public @NotNull Path createLauncherScript(@NotNull final String mainContentsLine,
			@NotNull final Path targetAppDir,
			@NotNull final Path targetAppExe,
			@NotNull final Path jreDir,
			@NotNull final Path updateDir,
			@NotNull final Path statusFile,
			@NotNull final Path logFile,
			 final Path tmpFile,
			final Path lockFile,
			final boolean isElevated) throws IOException {

		String mainContentsLineFinal = mainContentsLine;
		Path targetIcon = updateDir.resolve(LauncherPaths.getFilePrefix() + "icon.icns");
		// When copyIcon placed the icon, a quoted -Xdock:icon argument is put before the caller's
		// java arguments.
		if (Files.isRegularFile(targetIcon))
			mainContentsLineFinal = "\"-Xdock:icon=" + PathUtil.getPathString(targetIcon) + "\" " + mainContentsLineFinal;

	    final Path launcherScript = LauncherPaths.resolvePath(updateDir, "sy-launcher.sh");
	    try (PrintWriter scriptWriter = new PrintWriter(Files.newBufferedWriter(launcherScript))) {
	    	scriptWriter.println("#!/bin/sh");
	    	// The lock file is removed before java starts.
	    	scriptWriter.println("rm \"" + PathUtil.getPathString(lockFile) + "\"");
			// The preference debug.launcher.javaExecutable replaces the bundled jreDir/bin/java
			// when set; both stdout and stderr of java go to logFile.
			scriptWriter.println("\"" + Preferences.getString("debug.launcher.javaExecutable", PathUtil.getPathString(jreDir.resolve("bin/java"))) + "\" -XstartOnFirstThread " + mainContentsLineFinal + " > \"" + PathUtil.getPathString(logFile) + "\" 2>&1");
			scriptWriter.println("retcode=$?");

			scriptWriter.println("if [ $retcode != 0 ] ; then");
			// The status line blames java if tmpFile still exists, else the updater; e.g. java
			// exiting 1 in direct mode writes "java,1,direct," followed by the build.
			scriptWriter.println("    if [ -f \"" + tmpFile.toAbsolutePath() + "\" ] ; then");
			scriptWriter.println("      echo \"java,$retcode," + (isElevated ? "elevated" : "direct") + "," + Build.getBuild() + "\" > \"" + PathUtil.getPathString(statusFile) + "\"");
			scriptWriter.println("    else ");
			scriptWriter.println("      echo \"updater,$retcode," + (isElevated ? "elevated" : "direct") + "," + Build.getBuild() + "\" > \"" + PathUtil.getPathString(statusFile) + "\"");
			scriptWriter.println("    fi");
			scriptWriter.println("  exit 31"); // magic exit code to tell the elevation script that it must not continue to launch the application
			scriptWriter.println("fi");

	    		// Only the direct run reopens the target app here; in the elevated run the
	    		// elevation script opens the updater app instead.
	    		if (!isElevated) {
	        scriptWriter.println("/bin/sleep 2");
	        scriptWriter.println("/usr/bin/open \"" + PathUtil.getPathString(targetAppExe) + "\"");
	        scriptWriter.println("retcode2=$?");
	        scriptWriter.println("if [ $retcode2 != 0 ] ; then");
	        scriptWriter.println("  echo \"" + LauncherPaths.getUpdaterName() + ",$retcode2," + Build.getBuild() + "\" > \"" + PathUtil.getPathString(statusFile) + "\"");
	        // A failed open is written to the status file, but the script still exits 0.
	        scriptWriter.println("  exit 0");
	        scriptWriter.println("fi");
	    		}
			
			scriptWriter.println("exit 0");
	    }
	    // The flag is set after the writer is closed; if it cannot be set, an IOException is
	    // thrown instead of returning a script that won't run.
	    if (!launcherScript.toFile().setExecutable(true))
	    	throw new IOException("Could not set executable-flag for \'" + PathUtil.getPathString(launcherScript) + "\'.");
	    return launcherScript;
	}

	@Override
	public boolean runElevated(@NotNull final Path launcherScript,
			 @NotNull final Path targetAppExe,
			@NotNull final Path updaterAppExe,
			@NotNull final Path updateDir,
			final int exitCode,
			@NotNull final Path tmpUpdateDir,
			final long startMillis,
			 @NotNull Path logFile,
			final Path javaLogFile,
			@NotNull final Path statusFile, 
			@NotNull final Path outputLogFile,
			@NotNull final Path errorLogFile,
			@NotNull final Path tmpFile,
			@NotNull final Path updaterPidFile,
			@NotNull final InstallationFiles installationFiles,
			@NotNull final Path installPathFile) throws IOException, InterruptedException {
		final Path elevationScript = LauncherPaths.resolvePath(updateDir, "sy-elevation.sh");
		try (PrintWriter scriptWriter = new PrintWriter(Files.newBufferedWriter(elevationScript))) {
			// bash, as the script is run by its path and tests with [[ ]]
			scriptWriter.println("#!/bin/bash");
			// osascript runs the launcher script as administrator and echoes ok only when that
			// script exits 0; stderr is merged into output, so error text can be matched below.
			scriptWriter.println("output=$(/usr/bin/osascript -e 'do shell script \"\\\"" + PathUtil.getPathString(launcherScript) + "\\\" && echo \\\"ok\\\"\" with administrator privileges' 2>&1)");
			scriptWriter.println("retcode=$?");
			// Output containing "ancel" and later "(-128)" is taken as the user cancelling the
			// password prompt, and exits 126.
			scriptWriter.println("if [[ \"$output\" == *\"ancel\"*\"(-128)\"* ]] ; then");
			scriptWriter.println("  exit 126");
			// The checks run in order: anything but plain ok, then a leftover tmpFile, then a
			// leftover pid file, each writing its own status tag and exit code.
			scriptWriter.println("elif [ ! \"$output\" == \"ok\" ] ; then");
			scriptWriter.println("  echo \"osascript1,$retcode," + Build.getBuild() + "\" > \"" + PathUtil.getPathString(statusFile) + "\"");
			scriptWriter.println("  exit 1");
			scriptWriter.println("elif [ -f \"" + tmpFile.toAbsolutePath() + "\" ] ; then");
			scriptWriter.println("  echo \"osascript2,$retcode," + Build.getBuild() + "\" > \"" + PathUtil.getPathString(statusFile) + "\"");
			scriptWriter.println("  exit 2");
			scriptWriter.println("elif [ -f \"" + updaterPidFile.toAbsolutePath() + "\" ] ; then");
			scriptWriter.println("  echo \"osascript3,$retcode," + Build.getBuild() + "\" > \"" + PathUtil.getPathString(statusFile) + "\"");
			scriptWriter.println("  exit 3");
			scriptWriter.println("elif [ $retcode -eq 31 ] ; then");
			scriptWriter.println("  exit 126"); // reported like a cancelled elevation
			scriptWriter.println("fi");
			
			scriptWriter.println("/bin/sleep 2");
			// The updater app is opened only after all checks above have passed; a failed open is
			// recorded but still exits 0.
			scriptWriter.println("/usr/bin/open \"" + PathUtil.getPathString(updaterAppExe) + "\"");
			scriptWriter.println("retcode2=$?");
			scriptWriter.println("if [ $retcode2 != 0 ] ; then");
			scriptWriter.println("   echo \"" + LauncherPaths.getUpdaterName() + ",$retcode2," + Build.getBuild() + "\" > \"" + PathUtil.getPathString(statusFile) + "\"");
			scriptWriter.println("fi");
			scriptWriter.println("exit 0");
		}
		if (!elevationScript.toFile().setExecutable(true))
			throw new IOException("Could not set executable-flag for \'" + PathUtil.getPathString(elevationScript) + "\'.");

		ProcessBuilder builder = new ProcessBuilder();
		builder.command("/bin/bash");
		builder.command(PathUtil.getPathString(elevationScript));
		builder.redirectOutput(outputLogFile.toFile());
		builder.redirectError(errorLogFile.toFile());
		// Script output and errors go to the given log files, and the script runs inside
		// updateDir.
		builder.directory(updateDir.toFile());
		
		Process process = LauncherPaths.startProcess(builder);
		// A null process from startProcess gives false rather than an exception.
		if (process == null)
			return false;
		int scriptExitCode = process.waitFor();
		if (scriptExitCode == 126) // 126 = the user cancelled elevation, or the launcher script signalled not to continue
			throw new ElevationCancelledException();
		
		// Any other non-zero code, such as 1, 2 or 3 from the checks, becomes an UpdaterException.
		if (scriptExitCode != 0)
			throw new UpdaterException("Launching updater failed.", "launching OSX updater failed: " + scriptExitCode, "The process could not be started.", null, false, true);
			
		return true;
	}
	
}
