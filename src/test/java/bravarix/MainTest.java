/*
 * Checks the entry point: opening from a subfolder finds the enclosing repository and names the
 * window after its root path, and running Main on a plain folder in a child JVM prints one error
 * line and exits with status 1.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest
{
	@TempDir
	Path dir;

	@Test
	void opensTheRepositoryInAWindowTitledWithItsPath() throws Exception
	{
		Git.init().setDirectory(dir.toFile()).call().close();
		Path sub = dir.resolve("sub");
		java.nio.file.Files.createDirectories(sub);
		SharedRepositoryPool pool = new SharedRepositoryPool();
		// The repository is opened from sub but resolves to dir, the folder holding it.
		GitRepository repository = Main.openRepository(pool, sub);
		Display display = Display.getDefault();
		try {
			Shell shell = Main.createWindow(display, repository.getPath());
			// Both sides go through toRealPath so a temporary folder reached through a symbolic
			// link still compares equal.
			assertEquals(dir.toRealPath().toString(), java.nio.file.Paths.get(shell.getText()).toRealPath().toString());
			shell.dispose();
		}
		finally {
			repository.release();
			display.dispose();
		}
	}

	@Test
	void refusesAPlainFolderWithOneLineAndStatusOne() throws Exception
	{
		// A separate JVM on the same class path is run so that the exit status can be checked;
		// standard output is discarded and only standard error is read.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Main.class.getName(), dir.toString())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Standard error is read to its end before waiting for the exit status.
		List<String> lines = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
		assertEquals(1, process.waitFor());
		assertEquals(1, lines.size(), lines.toString());
		assertTrue(lines.get(0).contains("not a Git repository"), lines.get(0));
	}
}
