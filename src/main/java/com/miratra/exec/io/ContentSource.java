package com.miratra.exec.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Something that opens a stream over its content.
 */
public interface ContentSource {
    /**
     * An IOException while opening goes to the caller, and no stream is returned.
     */
    InputStream createStream() throws IOException;
}
