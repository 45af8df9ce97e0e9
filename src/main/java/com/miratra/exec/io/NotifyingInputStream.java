/*
 * Passes reads through to the wrapped stream and notifies the listener after each read that did
 * not hit end of stream, so ProcessExecutor can report activity on a subprocess's output.
 */
package com.miratra.exec.io;

import bravarix.ActionNotFoundException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

class NotifyingInputStream extends FilterInputStream {
    final LaunchListener listener;

    NotifyingInputStream(InputStream in, LaunchListener listener) {
        super(in);
        this.listener = listener;
    }

    @Override
    public long skip(long n) {
        throw new ActionNotFoundException("not implemented");
    }

    @Override
    public int read() throws IOException {
        final int res = super.read();
        // End of stream (-1) is not reported to the listener.
        if (res == -1) {
            return res;
        }

        listener.onRead();
        return res;
    }

    @Override
    public int read(@NotNull byte[] b, int off, int len) throws IOException {
        final int res = super.read(b, off, len);
        if (res == -1) {
            return res;
        }
        // A zero-length array read returns 0, not -1, so it still notifies the listener.
        listener.onRead();
        return res;
    }

}
