/*
 * Checks that SharedRepositoryPool lets one holder have a path at a time: a second opener blocks
 * until the first releases it, and an open that fails does not keep the path taken.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SharedRepositoryPoolTest {
	@TempDir
	Path tmp;

	@Test
	void secondOpenerOfAPathWaitsUntilRelease() throws Exception {
		// init returns an open Git, which is closed at once so that the pool opens the repository
		// itself.
		Git.init().setDirectory(tmp.toFile()).setInitialBranch("main").call().close();
		SharedRepositoryPool pool = new SharedRepositoryPool();
		GitRepository first = pool.open(tmp);
		assertNotNull(first.getRepository().findRef("HEAD"));

		AtomicReference<String> seen = new AtomicReference<>();
		Thread second = new Thread(() -> {
			try (RepositoryHandle handle = new RepositoryHandle(new RepoPath(tmp), pool)) {
				seen.set(handle.getRepository().getRepository().getFullBranch());
			} catch (Exception e) {
				seen.set(e.toString());
			}
		});
		second.start();
		// WAITING shows that the handle is blocked on the pool; assertTrue fails fast if the
		// thread ended instead.
		while (second.getState() != Thread.State.WAITING) {
			assertTrue(second.isAlive());
			Thread.sleep(5);
		}
		// Nothing seen yet means the second opener has not got the repository while the first
		// still holds it.
		assertNull(seen.get());

		first.release();
		second.join(10000);
		assertEquals("refs/heads/main", seen.get());
		// released by the handle: the path can be opened again at once
		pool.open(tmp).release();
	}

	@Test
	void anOpenThatFailsLeavesThePathFree() throws Exception {
		Git.init().setDirectory(tmp.toFile()).setInitialBranch("main").call().close();
		Path config = tmp.resolve(".git/config");
		String valid = Files.readString(config);
		// The unclosed section header makes the config unreadable, so the open throws.
		Files.writeString(config, valid + "[broken\n");
		SharedRepositoryPool pool = new SharedRepositoryPool();
		assertThrows(IllegalArgumentException.class, () -> pool.open(tmp));
		Files.writeString(config, valid);
		// With the config restored, the open must succeed within ten seconds; a path left taken by
		// the failed open would block it until the timeout.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> pool.open(tmp).release());
	}
}
