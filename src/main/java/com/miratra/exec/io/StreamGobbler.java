package com.miratra.exec.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.Nullable;

/**
 * Copies a stream to a receiver until its end, then releases one permit of the semaphore. A read
 * or write failure is kept for {@link #checkDone()}.
 */
class StreamGobbler implements Runnable {
    private final String name;
    private final InputStream in;
    private final GobblerReceiver receiver;
    @Nullable
    private final Semaphore done;
    private final boolean closeReceiverAtEnd;
    /**
     * Volatile because finish() is called from another thread than run().
     */
    private volatile boolean finished;
    /**
     * Written by the copying thread and read by checkDone() on another.
     */
    private volatile IOException failure;

    StreamGobbler(String name, InputStream in, GobblerReceiver receiver, @Nullable Semaphore done, boolean closeReceiverAtEnd) {
        this.name = name;
        this.in = in;
        this.receiver = receiver;
        this.done = done;
        this.closeReceiverAtEnd = closeReceiverAtEnd;
    }

    @Override
    public void run() {
        final Thread thread = Thread.currentThread();
        final String threadName = thread.getName();
        // The thread carries the stream's name while copying and gets its own name back at the
        // end.
        thread.setName(name);
        try {
            final byte[] buffer = new byte[8192];
            int length;
            // finished is checked only before each read, so a read already blocked returns only
            // when data comes or the stream is closed.
            while (!finished && (length = in.read(buffer)) != -1) {
                receiver.receive(buffer, length);
            }
        } catch (IOException e) {
            // after finish() the streams are closed under the reader
            if (!finished) {
                failure = e;
            }
        } finally {
            if (closeReceiverAtEnd) {
                // Runs after a failure too, so the receiver still gets finished.
                receiver.finish();
            }
            if (done != null) {
                // In finally, so a waiter is released whether the copy ended or failed.
                done.release();
            }
            thread.setName(threadName);
        }
    }

    /**
     * Stops the copying; a read still blocked ends when the stream is closed.
     */
    void finish() {
        finished = true;
    }

    void checkDone() throws ExecException {
        // failure can still change until the permit is released, so call this after waiting on it.
        if (failure != null) {
            throw new ExecException("Failed to transfer " + name, failure);
        }
    }
}
