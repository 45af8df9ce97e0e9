/*
 * Runs an external command and blocks until it exits, returning its exit code. The command is
 * checked, a relative executable is resolved against PATH, and the process is started. Three
 * gobbler tasks on the given TaskRunner then copy the process's stdout and stderr to the receivers
 * and the caller's stdin into the process. A shared semaphore, an optional listener context and an
 * optional polling task let a cancellation kill the process and release the wait for the output
 * gobblers. After exit, waiting, stream closing and receiver finishing run in a fixed order before
 * the exit code or ExecCancelledException is returned.
 */
package com.miratra.exec.io;

import bravarix.TaskRunner;
import bravarix.Threads;
import bravarix.EnvironmentConsumer;
import bravarix.Assertions;
import bravarix.Logger;
import bravarix.Platform;
import bravarix.Strings;
import bravarix.Preferences;
import bravarix.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Executes a subprocess.
 */
public class ProcessExecutor {
    private final static Logger LOG = LoggerFactory.getLogger("q.exec");
    /**
     * Read from the exec.gobbler.maxLength preference; caps how much of the command line goes into
     * the gobbler names when debug logging is off.
     */
    private final static int gobblerMaxLength = Preferences.getInt("exec.gobbler.maxLength", 1, Integer.MAX_VALUE, 100);
    /**
     * Shared by all calls and only incremented inside the class lock, giving each launch a
     * distinct id such as #0, #1, #2.
     */
    private static int processCounter = 0;

    /**
     * Executes a subprocess with the given arguments.
     */
    public static int execute(@NotNull List<String> command, @Nullable EnvironmentConsumer environmentConsumer,
                              @Nullable Path workingDir, @NotNull OutputStream stdout, @NotNull OutputStream stderr,
                              @NotNull InputStream stdin, boolean outputAsSoonAsArrives,
                              @Nullable LaunchListener launchListener,
                              @Nullable CancellationCheck cancellationCheck,
                              @NotNull TaskRunner runner)
            throws ExecException {
        // Wraps both caller streams in OutputStreamReceiver so both entry points share one
        // implementation.
        return executeWithGobblers(
                command,
                environmentConsumer,
                workingDir,
                new OutputStreamReceiver(stdout),
                new OutputStreamReceiver(stderr),
                stdin,
                outputAsSoonAsArrives,
                launchListener,
                cancellationCheck,
                runner
        );
    }

    /**
     * Executes a subprocess with the given arguments.
     */
    public static int executeWithGobblers(@NotNull List<String> command, @Nullable EnvironmentConsumer environmentConsumer,
                                          @Nullable Path workingDir, @NotNull GobblerReceiver stdoutGobblerReceiver,
                                          @NotNull GobblerReceiver stderrGobblerReceiver,
                                          @NotNull InputStream stdin, boolean outputAsSoonAsArrives,
                                          @Nullable LaunchListener launchListener,
                                          @Nullable CancellationCheck cancellationCheck,
                                          @NotNull TaskRunner runner)
            throws ExecException {
        // The command must be non-empty; its first element is the executable and the rest are its
        // arguments.
        Assertions.assertTrue(command.size() > 0);
        final String executable = command.get(0);
        final Path executablePath = PathUtil.toPath(executable);
        // Only absolute executables are checked for a regular file here; relative ones are looked
        // up on PATH below, and a null from PathUtil.toPath is rejected.
        if (executablePath == null || (executablePath.isAbsolute() && !Files.isRegularFile(executablePath))) {
            throw new ExecException("The executable '" + executable + "' does not exist.");
        }
        if (workingDir != null && !Files.isDirectory(workingDir)) {
            throw new ExecException("The working directory '" + PathUtil.getPathString(workingDir) + "' does not exist.");
        }
        final ProcessBuilder processBuilder = new ProcessBuilder();
        if (workingDir != null) {
            processBuilder.directory(workingDir.toFile());
        }
        // The consumer edits the builder's environment before the PATH lookup, so a PATH it sets
        // is the one searched.
        if (environmentConsumer != null) {
            environmentConsumer.consume(processBuilder.environment());
        }
        // When the name is found on PATH, a copy of the command gets the absolute path, so the
        // caller's list is not modified; when it is not found, the name is left for ProcessBuilder
        // to resolve.
        if (!executablePath.isAbsolute()) {
            final Path absolute = findExecutable(executablePath.toString(), processBuilder.environment());
            if (absolute != null) {
                final String absoluteExecutable = PathUtil.getPathString(absolute);
                command = new ArrayList<>(command);
                command.set(0, absoluteExecutable);
                LOG.debug("replacing command '" + executablePath.toString() + "' by '" + absoluteExecutable + "'");
            }
        }
        processBuilder.command(command);

        final String id;
        // Concurrent executions share the counter, so the read and increment happen under the
        // class lock.
        synchronized (ProcessExecutor.class) {
            id = "#" + (processCounter++);
        }
        final String commandLine = FileUtil.logCommand(processBuilder, LOG, id);
        // Gobbler names use the id plus the command line, cut to gobblerMaxLength characters
        // unless debug logging is on; with a limit of 100 and a 250-character command line, the
        // name suffix is "#3 " plus the first 100 characters.
        final String info = id + " " + commandLine.substring(0, LOG.isDebugEnabled() ? commandLine.length() : Math.min(commandLine.length(), gobblerMaxLength));

        final Process process;
        try {
            // A launch failure, such as an executable that cannot be found, surfaces as
            // ExecException wrapping the IOException.
            process = processBuilder.start();
        } catch (IOException e) {
            throw new ExecException(e);
        }

        // Starts with no permits; the stdout and stderr gobblers get it while the stdin gobbler
        // gets null, and the waits below take two permits, which both cancellation paths also
        // release so those waits end once the process is killed.
        final Semaphore gobblersDone = new Semaphore(0);
        final InputStream processStdout = process.getInputStream();
        final InputStream processStderr = process.getErrorStream();

        final OutputStream processStdin = process.getOutputStream();

        // wrap the process output so that the launch listener is notified on reads
        final InputStream notifyingRealStdout = wrapStream(processStdout, launchListener);
        final InputStream notifyingRealStderr = wrapStream(processStderr, launchListener);

        final StreamGobbler gobblerStdout = new StreamGobbler(
                "stdout-" + info,
                notifyingRealStdout,
                stdoutGobblerReceiver,
                gobblersDone,
                false
        );

        final StreamGobbler gobblerStderr =
                new StreamGobbler(
                        "stderr-" + info,
                        notifyingRealStderr,
                        stderrGobblerReceiver,
                        gobblersDone,
                        false
                );

        // Copies the caller's stdin into the process; the receiver gets 1 instead of 1024 when
        // outputAsSoonAsArrives is set.
        final StreamGobbler gobblerStdin =
                new StreamGobbler(
                        "stdin-" + info,
                        stdin,
                        new BufferedStreamReceiver(processStdin, outputAsSoonAsArrives ? 1 : 1024),
                        null,
                        true
                );

        // All three copiers start before waitFor, because a process whose output pipes are not
        // drained can block on a full pipe and never exit.
        runner.start(gobblerStdout);
        runner.start(gobblerStderr);
        runner.start(gobblerStdin);

        final AtomicBoolean cancelled = new AtomicBoolean();
        // The context handed to the listener cancels by setting the flag, killing the process and
        // releasing the two permits the gobbler wait needs.
        if (launchListener != null) {
            launchListener.onLaunch(
                    command,
                    workingDir,
                    () -> {
                        cancelled.set(true);
                        ProcessExecutor.killProcess(process, commandLine, workingDir);
                        gobblersDone.release(2);
                    }
            );
        }

        // Set once waitFor returns or is interrupted, which ends the polling task below; that task
        // asks the CancellationCheck every 100 ms.
        final AtomicBoolean finished = new AtomicBoolean();
        if (cancellationCheck != null) {
            runner.start(() -> {
                while (!finished.get()) {
                    if (cancellationCheck.isCancelled()) {
                        cancelled.set(true);

                        ProcessExecutor.killProcess(process, commandLine, workingDir);

                        // Releasing the permits keeps the gobbler wait from sitting out its 60
                        // seconds after the kill.
                        gobblersDone.release(2);
                        return;
                    }
                    Threads.sleep(100);
                }
            });
        }

        final int result;
        try {
            // wait
            LOG.debug("waiting for process");
            // Blocks until the process exits, whether it ends normally or is killed by a
            // cancellation path.
            result = process.waitFor();
            LOG.debug("return code: " + result);

            finished.set(true);

            // close process stdin
            FileUtil.closeQuietly(processStdin);

            LOG.debug("waiting for gobblers for 60 seconds...");
            boolean enforceClose = false;
            // Waits up to 60 seconds for both output gobblers; on timeout the process streams are
            // closed below and a second 60-second wait follows, so the process can be killed after
            // about 120 seconds at worst.
            if (!gobblersDone.tryAcquire(2, 60, TimeUnit.SECONDS)) {
                enforceClose = true;
                LOG.warn("force-closing gobblers");
            }

            // Called on both gobblers whether or not the wait succeeded, and before their source
            // streams are closed.
            gobblerStdout.finish();
            gobblerStderr.finish();

            // close the process' stdout/stderr
            FileUtil.closeQuietly(processStdout);
            FileUtil.closeQuietly(processStderr);

            // The second wait gives gobblers blocked on the now-closed streams another 60 seconds;
            // if two permits still do not arrive, the process is killed.
            if (enforceClose) {
                LOG.debug("waiting for gobblers for further 60 seconds...");
                if (!gobblersDone.tryAcquire(2, 60, TimeUnit.SECONDS)) {
                    LOG.warn("gobblers still waiting - killing process");
                    killProcess(process, commandLine, workingDir);
                }
            }

            LOG.debug("command finished: " + commandLine);

        } catch (InterruptedException | IllegalThreadStateException e) {
            // No one waits for the process any more: the polling ends, and the process with its pipes.
            finished.set(true);
            // An interrupted wait leaves the process running, so it is killed here and its three
            // pipes are closed before the failure is rethrown as ExecException.
            killProcess(process, commandLine, workingDir);
            FileUtil.closeQuietly(processStdin);
            FileUtil.closeQuietly(processStdout);
            FileUtil.closeQuietly(processStderr);
            throw new ExecException(e);
        } finally {
            // close targets anyway
            stdoutGobblerReceiver.finish();
            // Both receivers are finished on success, failure and interruption alike.
            stderrGobblerReceiver.finish();
        }

        // Cancellation is checked only after the cleanup above and takes precedence over the exit
        // code, so a killed process never returns a code to the caller.
        if (cancelled.get()) {
            LOG.info("Cancelled.");
            throw new ExecCancelledException();
        }

        // Reached only when the process was not cancelled; each gobbler's checkDone runs before
        // the exit code is returned.
        gobblerStdout.checkDone();
        gobblerStderr.checkDone();
        gobblerStdin.checkDone();
        return result;
    }

    /**
     * Executes a subprocess with the given arguments. Returns the process'
     * standard output, or throws an exception if anything goes wrong.
     *
     * @return the standard output
     * @throws ExecException if the process could not be run or returned a non-zero code
     */
    public static String executeForOutput(List<String> command, TaskRunner runner)
            throws ExecException {

        // Collects stdout in memory, discards stderr and gives the process an empty stdin.
        final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        int returnCode;
        ExecException exception = null;
        try {
            returnCode = execute(
                    command,
                    null,
                    null,
                    stdout,
                    OutputStream.nullOutputStream(),
                    InputStream.nullInputStream(),
                    false,
                    null,
                    null,
                    runner);
        } catch (ExecException e) {
            // delayed throwing for better message
            returnCode = 0;
            // The exception is kept so it becomes the cause of a message naming the command; the
            // return code was set to 0, so such a message reads "failed with error code 0.".
            exception = e;
        }
        // Either a non-zero code or a kept exception fails; for the command [tool, -v] exiting
        // with 1, the message is " tool -v failed with error code 1.", with a leading space from
        // the loop.
        if (returnCode != 0 || exception != null) {
            final StringBuilder sb = new StringBuilder();
            for (String part : command) {
                sb.append(" ");
                sb.append(part);
            }
            throw new ExecException(sb.toString() + " failed with error code " + returnCode + ".", exception);
        }
        // Output is decoded as UTF-8 regardless of the platform charset.
        return new String(stdout.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * On Windows, taskkill with /f /t forcibly ends the process and its child tree by pid; a
     * non-zero taskkill exit code or an exception falls back to Process.destroy, which is the only
     * step on other platforms.
     */
    private static void killProcess(Process process, String processId, @Nullable Path workingDir) {
        if (Platform.isWindows()) {
            try {
                // Windows only: the pid for taskkill.
                long pid = process.pid();

                ProcessBuilder builder = new ProcessBuilder();
                builder.command("taskkill", "/f", "/t", "/pid", String.valueOf(pid));
                // Its output is not read, so it gets no pipes to fill or leave open.
                builder.redirectInput(ProcessBuilder.Redirect.INHERIT).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);

                LOG.info("killing '" + processId + "' ('" + workingDir + "') " + builder.command());
                // Waits for taskkill itself to finish, so its exit code decides whether destroy is
                // still needed.
                int result = builder.start().waitFor();
                LOG.info(" ... result=" + result);
                if (result == 0) {
                    return;
                }
                // taskkill failed, fall back to destroy
            } catch (Exception e) {
                // it isn't fatal - we can continue
                LOG.error(e.getMessage(), e);
            }
        }

        LOG.info("killing '" + processId + "' ('" + workingDir + "') [destroy]");
        process.destroy();
    }

    /**
     * Without a listener the raw stream is returned, so no per-read notification is added.
     */
    private static InputStream wrapStream(InputStream stream, @Nullable LaunchListener listener) {
        if (listener == null) {
            return stream;
        }

        return new NotifyingInputStream(stream, listener);
    }

    /**
     * Looks up the executable in the path of the given environment.
     */
    @Nullable
    private static Path findExecutable(@NotNull String executable, Map<String, String> environment) {
        // Windows reads the variable named Path, other platforms PATH; with no such variable, null
        // is returned and the caller keeps the relative name.
        final String path = environment.get(Platform.isWindows() ? "Path" : "PATH");
        if (path == null) {
            return null;
        }
        // Directories are tried in PATH order and the first executable regular file wins; on
        // Windows, for "tool" with Path "C:\a;C:\b", the order is C:\a\tool, C:\a\tool.exe,
        // C:\b\tool, C:\b\tool.exe.
        for (String token : Strings.tokens(path, File.pathSeparator)) {
            final Path computed = PathUtil.resolve(token, executable);
            if (Files.isRegularFile(computed) && computed.toFile().canExecute()) {
                return computed;
            }

            // Names already ending in .exe are not tried a second time with the suffix.
            if (Platform.isWindows() && !computed.toString().endsWith(".exe")) {
                final Path withExe = PathUtil.appendToFileName(computed, ".exe");
                if (Files.isRegularFile(withExe) && withExe.toFile().canExecute()) {
                    return withExe;
                }
            }
        }
        return null;
    }

}
