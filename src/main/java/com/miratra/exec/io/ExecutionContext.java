package com.miratra.exec.io;

/**
 * Allows to perform certain actions (such as killing the process) during the execution of the subprocess.
 */
public interface ExecutionContext {
    // cancels the execution and kills the process
    void cancel();
}
