package com.miratra.exec.io;

/**
 * A subprocess could not be run, or failed.
 */
public class ExecException extends Exception {
    public ExecException(String message) {
        super(message);
    }

    /**
     * Without a message, the message is the cause's toString().
     */
    public ExecException(Throwable cause) {
        super(cause);
    }

    public ExecException(String message, Throwable cause) {
        super(message, cause);
    }
}
