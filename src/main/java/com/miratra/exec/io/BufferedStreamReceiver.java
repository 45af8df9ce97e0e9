package com.miratra.exec.io;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Writes the received bytes to a stream through a buffer of the given size; finishing closes the
 * stream.
 */
class BufferedStreamReceiver extends OutputStreamReceiver {
    BufferedStreamReceiver(OutputStream out, int bufferSize) {
        super(new BufferedOutputStream(out, bufferSize));
    }

    @Override
    public void finish() {
        // Closing a BufferedOutputStream flushes the buffer first, so no received bytes are lost
        // when the wrapped stream closes.
        FileUtil.closeQuietly(out);
    }
}
