/*
 * Checks that `DefaultFileRevealer` runs the command line from the `reveal.commandLine` property
 * with `${filePath}` replaced. A stub file manager writes a listing of the file's directory with
 * the revealed file marked. A command that does not exist must produce exactly one failure report.
 */
package com.miratra.exec.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileRevealerTest {
	@TempDir
	Path tmp;

	@Test
	void revealsFileThroughConfiguredCommand() throws Exception {
		// Without the property, the command line value is null.
		assertNull(new RevealCommandProp().getValue());
		Path file = tmp.resolve("my file.txt");
		Files.writeString(file, "x");
		Files.writeString(tmp.resolve("other.txt"), "y");
		Path log = tmp.resolve("log");
		// The paths are single-quoted because the file name contains a space.
		System.setProperty("reveal.commandLine", "'" + Path.of("stubs/file-manager").toAbsolutePath() + "' --log '" + log + "' ${filePath}");
		List<IOException> failures = new ArrayList<>();
		try {
			FileRevealer revealer = new DefaultFileRevealer(ProcessExecutorTest.THREADS, (ex, path) -> failures.add(ex));
			assertTrue(revealer.isAvailable());
			revealer.reveal(file);
			// The reveal runs on the thread pool. The test polls every 50 ms, at most 100 times (5
			// s), until the stub's log lists `other.txt`.
			for (int i = 0; i < 100 && !(Files.exists(log) && Files.readString(log).contains("other")); i++) {
				Thread.sleep(50);
			}
			// The listing includes the log file itself. The revealed file is marked with `*` and
			// the others are indented with two spaces.
			assertEquals(tmp + ":\n  log\n* my file.txt\n  other.txt\n", Files.readString(log));

			System.setProperty("reveal.commandLine", "/no/such/manager ${filePath}");
			new DefaultFileRevealer(ProcessExecutorTest.THREADS, (ex, path) -> failures.add(ex)).reveal(file);
			assertEquals(1, failures.size());
		}
		finally {
			// The property is cleared in `finally` so it cannot leak into other tests.
			System.clearProperty("reveal.commandLine");
		}
	}
}
