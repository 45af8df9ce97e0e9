/*
 * Linux side of the update launcher. The JRE arrives as a tar.gz archive and is unpacked with the
 * system tar, and no icon is copied. Launching is done by generated sh scripts.
 * createLauncherScript writes a script that runs Java and records a result line if Java fails;
 * unless that script is already running under pkexec, it then starts the updater. runElevated
 * writes and runs a second script that runs the updater as root through pkexec and then starts the
 * launcher executable; the script's exit code becomes true, false or an exception.
 */
package bravarix;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.exec.io.ExecException;
import com.miratra.exec.io.PathUtil;
import com.miratra.exec.io.ProcessExecutor;

class LinuxUpdateLauncher implements UpdateLauncher
{
	@Override
	public boolean supportsElevation()
	{
		// Always true here; the elevation itself goes through pkexec in runElevated.
		return true;
	}

	@Override
	public @NotNull TreePath getJrePath()
	{
		return TreePath.get( "jre" );
	}

	@Override
	public Path getJreArchive( final @NotNull Path tempDir ) throws IOException
	{
		return LauncherPaths.resolveIn( tempDir, "sy-jre.tar.gz" );
	}

	@Override
	public void extractJre( final @NotNull Path jre, final @NotNull Path dir, final @NotNull TaskRunner runner ) throws ExecException
	{
		// -x extracts, -z gunzips, -f names the archive and -C switches into dir first, so the JRE
		// lands under dir; passing an argument list means paths with spaces need no shell quoting.
		final List<String> cmd = Arrays.asList( "tar", "-xzf", PathUtil.getPathString( jre ), "-C", PathUtil.getPathString( dir ) );
		// tar's captured output is only logged; a failed run reaches the caller as the
		// ExecException declared by executeForOutput.
		final String output = ProcessExecutor.executeForOutput( cmd, runner );
		Build.getLog().info( "extracting jre: " + output );
	}

	@Override
	public void copyIcon( final @NotNull InstallationFiles installationFiles, final @NotNull Path updateDir, final @NotNull Path targetDir )
	{
		// nothing
	}

	@Override
	public @NotNull Path createLauncherScript( final @NotNull String argStr,
		final @NotNull Path updaterExecutable, final @NotNull Path launcherExecutable,
		final @NotNull Path jreDir,
		final @NotNull Path workingDir,
		final @NotNull Path resultFile, final @NotNull Path xerrFile,
		final Path invocationMarkerFile, final Path scriptContainingFile, final boolean executedByPkexec
	) throws IOException
	{
		// The name inside workingDir is fixed, and newBufferedWriter truncates an existing file,
		// so an earlier script there is replaced.
		final Path launcherScript = LauncherPaths.resolveIn( workingDir, "sy-launcher.sh" );
		try ( PrintWriter writer = new PrintWriter( Files.newBufferedWriter( launcherScript ) ) )
		{
			// Its interpreter line lets it run by its path; the first command deletes the file that
			// invoked this script, so it is not run again on a later start.
			writer.println( "#!/bin/sh" );
			writer.println( "rm \"" + PathUtil.getPathString( scriptContainingFile ) + "\"" );
			// argStr is left unquoted so the shell splits it into separate arguments; stdout and
			// stderr both go to xerrFile. The preference debug.launcher.javaExecutable can replace
			// the bundled jreDir/bin/java.
			writer.println(
				"\""
					+ Preferences.get( "debug.launcher.javaExecutable", PathUtil.getPathString( jreDir.resolve( "bin/java" ) ) )
					+ "\" "
					+ argStr
					+ " > "
					+ "\"" + PathUtil.getPathString( xerrFile ) + "\""
					+ " 2>&1"
			);

			// $? must be saved at once, since every later command overwrites it.
			writer.println( "retcode=$?" );
			writer.println( "if [ $retcode != 0 ] ; then" );
			// The marker file decides the first field of the result line: "java" if it exists,
			// otherwise "updater". The fields are source, exit code, elevated or direct, build;
			// e.g. Java exiting with 1 under pkexec with the marker present writes
			// "java,1,elevated," followed by the build.
			writer.println( "  if [ -f \"" + invocationMarkerFile.toAbsolutePath() + "\" ] ; then" );
			writer.println( "    echo \"java,$retcode," + (executedByPkexec ? "elevated" : "direct") + "," + Build.getBuild() + "\" > \"" + PathUtil.getPathString( resultFile ) + "\"" );
			writer.println( "  else " );
			writer.println( "    echo \"updater,$retcode," + (executedByPkexec ? "elevated" : "direct") + "," + Build.getBuild() + "\" > \"" + PathUtil.getPathString( resultFile ) + "\"" );
			writer.println( "  fi" );
			// 31 marks a Java failure; the pkexec script written by runElevated maps 31 to 126.
			writer.println( "  exit 31" );
			writer.println( "fi" );

			// Under pkexec the updater is not started again from here. Otherwise updaterExecutable
			// runs next, and if it fails its code is recorded with the direct tag while the script
			// still exits 0.
			if ( !executedByPkexec )
			{
				writer.println( "\"" + PathUtil.getPathString( updaterExecutable ) + "\"" );
				writer.println( "retcode2=$?" );
				writer.println( "if [ $retcode2 != 0 ] ; then" );
				writer.println( "  echo \"" + LauncherPaths.getDirectTag() + ",$retcode2," + Build.getBuild() + "\" > \"" + PathUtil.getPathString( resultFile ) + "\"" );
				writer.println( "  exit 0" );
				writer.println( "fi" );
			}

			writer.println( "exit 0" );
		}

		// Both scripts are started by their path, so without the executable bit they could not
		// run.
		if ( ! launcherScript.toFile().setExecutable( true ) )
		{
			throw new IOException( "Could not set executable-flag for '" + PathUtil.getPathString( launcherScript ) + "'." );
		}

		return launcherScript;
	}

	/**
	 * Despite the method signature, this method launches both, the updater and the
	 * Product, in case the updater finished correctly.
	 */
	@Override
	public boolean runElevated(
		final @NotNull Path updaterExecutable, final @NotNull Path launcherExecutable, final @NotNull Path updaterAppExe,
		final @NotNull Path workingDir, final int exitCode, final @NotNull Path tmpUpdateDir, final long startMillis,
		final @NotNull Path logFile,
		final Path javaLogFile,
		final @NotNull Path resultFile, final @NotNull Path xstdoutFile, final @NotNull Path xstderrFile,
		final @NotNull Path pkexecInvocationMarkerFile1, final @NotNull Path pkexecInvocationMarkerFile2,
		final @NotNull InstallationFiles installationFiles, final @NotNull Path installPathFile
	) throws IOException, InterruptedException
	{
		// pkexec starts its program with a reduced environment, so the display and GTK variables
		// of this session are passed on explicitly through env.
		final StringBuilder args = new StringBuilder();
		LauncherPaths.appendEnvironmentVariable( "DISPLAY", args );
		LauncherPaths.appendEnvironmentVariable( "XAUTHORITY", args );
		LauncherPaths.appendEnvironmentVariable( "SWT_GTK3", args );
		LauncherPaths.appendEnvironmentVariable( "LD_LIBRARY_PATH", args );
		LauncherPaths.appendEnvironmentVariable( "LIBOVERLAY_SCROLLBAR", args );
		LauncherPaths.appendEnvironmentVariable( "UBUNTU_MENUPROXY", args );

		final Path pkexecScript = LauncherPaths.resolveIn( workingDir, "sy-elevation.sh" );

		// Write shell-script that launches the updater as root.
		try ( PrintWriter writer = new PrintWriter( Files.newBufferedWriter( pkexecScript ) ) )
		{
			writer.println( "#!/bin/sh" );
			writer.println( "pkexec env " + args.toString() + " \"" + PathUtil.getPathString( updaterExecutable ) + "\"" );
			writer.println( "retcode=$?" );
			// The order of checks matters. Exit code 0 starts the launcher. 126 (pkexec's code
			// when authorization is not obtained) passes through unchanged. If marker 1 or marker
			// 2 exists, a pkexec1 or pkexec2 line is written and the script exits 1 or 2. A Java
			// failure (31) becomes 126. Any other code passes through.
			writer.println( "if [ $retcode -eq 0 ] ; then" );
			writer.println( "  \"" + PathUtil.getPathString( launcherExecutable ) + "\"" );
			writer.println( "elif [ $retcode -eq 126 ] ; then" );
			writer.println( "  exit $retcode" );
			writer.println( "elif [ -f \"" + PathUtil.getPathString( pkexecInvocationMarkerFile1 ) + "\" ] ; then" );
			writer.println( "  echo \"pkexec1,$retcode," + Build.getBuild() + "\" > \"" + PathUtil.getPathString( resultFile ) + "\"" );
			writer.println( "  exit 1" );
			writer.println( "elif [ -f \"" + PathUtil.getPathString( pkexecInvocationMarkerFile2 ) + "\" ] ; then" );
			writer.println( "  echo \"pkexec2,$retcode," + Build.getBuild() + "\" > \"" + PathUtil.getPathString( resultFile ) + "\"" );
			writer.println( "  exit 2" );
			writer.println( "elif [ $retcode -eq 31 ] ; then" );
			writer.println( "  exit 126" );
			writer.println( "fi" );
			writer.println( "exit $retcode" );
		}

		if ( ! pkexecScript.toFile().setExecutable( true ) )
		{
			throw new IOException( "Could not set executable-flag for '" + PathUtil.getPathString( pkexecScript ) + "'." );
		}

		// Run this script.
		final ProcessBuilder pb = new ProcessBuilder();
		// The script is started directly by path with its own output files and workingDir as its
		// directory.
		pb.command( PathUtil.getPathString( pkexecScript ) );
		pb.redirectOutput( xstdoutFile.toFile() );
		pb.redirectError( xstderrFile.toFile() );
		pb.directory( workingDir.toFile() );

		final Process process = LauncherPaths.startProcess( pb );
		// If startProcess returns no process, the result is false rather than an exception.
		if ( process == null )
			return false;

		// Blocks until the whole script ends, which on success includes the launcher it starts.
		final int errorCode = process.waitFor();

		// 126 covers both a refused pkexec authorization and a Java failure mapped from 31.
		if ( errorCode == 126 )
			throw new ElevationCancelledException();

		if ( errorCode == 0 )
			return true;

		// Every other nonzero code, including 1 and 2 from the marker branches, ends up here as a
		// fatal exception that is not user visible.
		throw new UpdaterException(
			"Launching updater failed.",
			"launching Linux updater failed: " + errorCode,
			"The process could not be started.",
			null,
			false,
			true
		);
	}
}
