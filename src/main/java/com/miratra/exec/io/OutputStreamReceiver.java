/*
 * A GobblerReceiver that passes each chunk straight on to the wrapped stream.
 */
package com.miratra.exec.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the received bytes to a stream; finishing flushes it.
 */
public class OutputStreamReceiver implements GobblerReceiver {
    /**
     * Package-private so that BufferedStreamReceiver can close this stream in its own finish.
     */
    final OutputStream out;

    public OutputStreamReceiver(OutputStream out) {
        this.out = out;
    }

    @Override
    public void receive(byte[] buffer, int length) throws IOException {
        // Only the first length bytes are valid, because the gobbler reuses its buffer for every
        // read.
        out.write(buffer, 0, length);
    }

    @Override
    public void finish() {
        try {
            out.flush();
        } catch (IOException e) {
            FileUtil.getLog().debug("could not flush", e);
        }
    }
}
