/*
 * Runs real shell processes through `ProcessExecutor`. The tests cover piped input, separate
 * output and error streams, the exit code, cancellation by a polled check, ending on an
 * interrupted thread, assembling an int read in parts, and one notification per stream read.
 */
package com.miratra.exec.io;

import static org.junit.jupiter.api.Assertions.*;

import bravarix.TaskRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ProcessExecutorTest {
	/**
	 * A shared cached pool used as the task runner; `FileRevealerTest` uses it too.
	 */
	static final TaskRunner THREADS = Executors.newCachedThreadPool()::execute;

	@Test
	void runsProcessWithInputAndReadsOutputAndExitCode() throws ExecException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		byte[] input = "some input\n".getBytes(StandardCharsets.UTF_8);
		// The script uppercases its input, writes "oops" to the error stream and exits with 3.
		int code = ProcessExecutor.execute(List.of("sh", "-c", "tr a-z A-Z; echo oops >&2; exit 3"), null, null,
				out, err, new ByteArrayInputStream(input), false, null, null, THREADS);
		assertEquals(3, code);
		assertEquals("SOME INPUT\n", out.toString(StandardCharsets.UTF_8));
		assertEquals("oops\n", err.toString(StandardCharsets.UTF_8));

		assertEquals("hi\n", ProcessExecutor.executeForOutput(List.of("echo", "hi"), THREADS));
		// `false` exits with a non-zero code, so the output variant throws.
		assertThrows(ExecException.class, () -> ProcessExecutor.executeForOutput(List.of("false"), THREADS));
	}

	@Test
	void cancelKillsLongProcess() {
		long start = System.currentTimeMillis();
		// The check turns true after 300 ms. The 10-second bound below shows that `sleep 30` was
		// ended rather than waited out.
		assertThrows(ExecCancelledException.class, () -> ProcessExecutor.execute(List.of("sleep", "30"), null, null,
				OutputStream.nullOutputStream(), OutputStream.nullOutputStream(), InputStream.nullInputStream(), false, null,
				() -> System.currentTimeMillis() - start > 300, THREADS));
		assertTrue(System.currentTimeMillis() - start < 10_000);
	}

	@Test
	void interruptedWaitEndsProcessAndPolling() throws Exception {
		AtomicInteger polls = new AtomicInteger();
		Path late = Files.createTempDirectory("exec").resolve("late");
		// The interrupt flag is set before `execute`, so waiting for the process fails at once.
		Thread.currentThread().interrupt();
		assertThrows(ExecException.class, () -> ProcessExecutor.execute(List.of("sh", "-c", "sleep 1; touch '" + late + "'"), null, null,
				OutputStream.nullOutputStream(), OutputStream.nullOutputStream(), InputStream.nullInputStream(), false, null,
				() -> polls.incrementAndGet() < 0, THREADS));
		// After 1.5 s, the delayed `touch` would have run. A poll count that does not change over
		// a further 300 ms shows that polling has stopped.
		Thread.sleep(1500);
		int seen = polls.get();
		Thread.sleep(300);
		assertEquals(seen, polls.get(), "the cancellation check is still polled");
		assertFalse(Files.exists(late), "the process ran on");
	}

	@Test
	void channelReaderWaitsForAnIntThatArrivesInParts() throws IOException {
		Process process = new ProcessBuilder("sh", "-c", "printf '\\000\\000'; sleep 0.3; printf '\\001\\002'").start();
		// The bytes 00 00 01 02 arrive in two writes 0.3 s apart. `readInt` waits for all four and
		// reads them high byte first, giving 0x0102.
		assertEquals(0x0102, new ChannelReader(Channels.newChannel(process.getInputStream()), 16).readInt());
	}

	@Test
	void launchListenerIsNotifiedOncePerRead() throws IOException {
		AtomicInteger reads = new AtomicInteger();
		LaunchListener listener = new LaunchListener() {
			@Override
			public void onLaunch(List<String> command, java.nio.file.Path workingDir, ExecutionContext context) {
			}

			@Override
			public void onRead() {
				reads.incrementAndGet();
			}
		};
		NotifyingInputStream in = new NotifyingInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3}), listener);
		// One read fills 3 of the 8 bytes and triggers one `onRead`.
		assertEquals(3, in.read(new byte[8]));
		assertEquals(1, reads.get());
	}
}
