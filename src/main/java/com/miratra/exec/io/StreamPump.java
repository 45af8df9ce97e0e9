/*
 * Reads a stream byte by byte until its end, logging each byte at debug level and copying it to an
 * optional output. The started latch is counted down before reading and the done latch in finally.
 * Waiters thus learn when the pump began and when it stopped, whether at end of stream or on an
 * IOException, which is logged and not rethrown.
 */
package com.miratra.exec.io;

import bravarix.Logger;
import bravarix.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StreamPump implements Runnable {
	private final String name;
	private final InputStream input;
	private final OutputStream output;
	@NotNull
	private final CountDownLatch startedLatch;
	@NotNull
	private final CountDownLatch doneLatch;

	StreamPump(@NotNull String name, @NotNull InputStream input, @Nullable OutputStream output, @NotNull CountDownLatch startedLatch, @NotNull CountDownLatch doneLatch) {
		this.name = name;
		this.input = input;
		this.output = output;
		this.startedLatch = startedLatch;
		this.doneLatch = doneLatch;
	}

    @Override
    public void run() {
        int c;
		Logger log = ProcessStreams.getLogger();
        log.debug(name + " started reading");
        startedLatch.countDown();

		try {
			while ((c = input.read()) != -1) {
				if (log.isDebugEnabled()) {
					// Each byte is logged as two hex digits, followed by the character itself when
					// it lies in 32 to 127.
					log.debug(name + ": " + Strings.toHex(c, 2) + (c >= 32 & c < 128 ? " " + (char)c : ""));
				}
				if (output != null) {
					output.write(c);
				}
			}

			log.debug(name + ": reached end of stream");
		} catch (IOException e) {
			log.debug("error reading process output/error", e);
		} finally {
			doneLatch.countDown();
		}
    }
}
