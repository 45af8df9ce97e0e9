/*
 * Waits until a latch reaches zero, then closes all three streams of a process. ProcessStreams
 * passes the latch that each StreamPump counts down when it finishes, so the streams are closed
 * after both readers end.
 */
package com.miratra.exec.io;

import bravarix.Logger;

import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

class ProcessCloser implements Runnable {
	@NotNull
	private final Process process;

	@NotNull
	private final CountDownLatch readersLatch;

	ProcessCloser(@NotNull Process process, @NotNull CountDownLatch readersLatch) {
		this.process = process;
		this.readersLatch = readersLatch;
	}

	@Override
	public void run() {
		Logger log = ProcessStreams.getLogger();
		log.debug("Waiting for stream readers to finish for " + process);
		ProcessStreams.awaitStarted(readersLatch);
		log.debug("Closing streams for " + process);
		ProcessStreams.closeStreams(process);
	}
}
