package com.miratra.exec.io;

/**
 * Polled while a subprocess runs; if it reports cancellation, the process is killed.
 */
public interface CancellationCheck {
    /**
     * Polled about every 100 ms from a separate thread until the process exits.
     */
    boolean isCancelled();
}
