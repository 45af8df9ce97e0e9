package com.miratra.exec.io;

import java.io.IOException;

/**
 * Takes the bytes a {@link StreamGobbler} reads from one stream.
 */
public interface GobblerReceiver {
    /**
     * Only the first length bytes are valid, and StreamGobbler reuses the buffer.
     */
    void receive(byte[] buffer, int length) throws IOException;

    void finish();
}
