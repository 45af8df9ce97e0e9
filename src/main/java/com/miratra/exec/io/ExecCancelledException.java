package com.miratra.exec.io;

/**
 * The subprocess was killed because its execution was cancelled.
 */
public class ExecCancelledException extends ExecException {
    public ExecCancelledException() {
        // The message is fixed, so callers tell a cancel apart by its type.
        super("Cancelled");
    }
}
