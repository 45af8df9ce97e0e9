package com.miratra.exec.io;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Notified when a sub-process has been launched and whenever data has been read from its output.
 * May be used to provide some feedback to the user.
 */
public interface LaunchListener {

    /**
     * The context lets the listener cancel; cancelling kills the process and makes the executor
     * throw ExecCancelledException.
     */
    void onLaunch(@NotNull List<String> command, @Nullable Path workingDir, @NotNull ExecutionContext context);

    /**
     * Called on the gobbler threads after every read that returned data, so it must be cheap and
     * thread-safe.
     */
    void onRead();

}
