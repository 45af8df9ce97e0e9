package com.miratra.exec.io;

import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.TaskRunner;

import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers to drain a child process's output and error streams so it cannot block on full pipes,
 * and to close its streams.
 */
public final class ProcessStreams {
	/**
	 * Starts readers for the out and err streams of the given process on the given executor and
	 * closes the streams once both readers are done.
	 */
	public static void startEaters(@NotNull Process process, @NotNull TaskRunner executor) {
		CountDownLatch startedLatch = new CountDownLatch(2);
		CountDownLatch doneLatch = new CountDownLatch(2);
		executor.execute(new StreamPump("out", process.getInputStream(), null, startedLatch, doneLatch));
		executor.execute(new StreamPump("err", process.getErrorStream(), null, startedLatch, doneLatch));
		// Blocks until both pumps have begun running, so the closer queued next cannot start
		// before them.
		awaitStarted(startedLatch);

		// Closes the streams once both readers are done.
		executor.execute(new ProcessCloser(process, doneLatch));
	}

	/**
	 * Close process streams immediately.
	 */
	public static void closeStreams(@NotNull Process process) {
		// Closes stdin, stderr and stdout in turn; failures while closing are ignored.
		FileUtil.closeQuietly(process.getOutputStream());
		FileUtil.closeQuietly(process.getErrorStream());
		FileUtil.closeQuietly(process.getInputStream());
	}

	/**
	 * Waits until the latch reaches zero. An interrupt is only logged, and the caller continues as
	 * if the wait had finished.
	 */
	static void awaitStarted(CountDownLatch startedLatch) {
		Logger log = getLogger();
		log.debug("waiting until each eater process has been started");
		try {
			startedLatch.await();
		} catch (InterruptedException e) {
			log.error("interrupted waiting for process-reading threads to start", e);
		}
	}

	static Logger getLogger() {
		return LoggerFactory.getLogger("q.process");
	}

}
