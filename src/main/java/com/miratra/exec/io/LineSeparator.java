/*
 * Two line endings, LF and CRLF; each one writes its own characters to a writer.
 */
package com.miratra.exec.io;

import java.io.IOException;
import java.io.Writer;

public enum LineSeparator {
    LF("\n"), CRLF("\r\n");

    private final String text;

    LineSeparator(String text) {
        this.text = text;
    }

    public void write(Writer writer) throws IOException {
        writer.write(text);
    }
}
