/*
 * Round-trips a ref mapping through a fresh repository's config. An empty config loads as the
 * shared EMPTY instance, and a saved mapping of group and single patterns reads back equal. The
 * loaded patterns still match whole ref names. The value parser splits on unescaped commas and
 * trims blanks.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefMappingTest {
	@TempDir
	Path tmp;

	@Test
	void savedToConfigAndLoadedWithEscapedComma() throws Exception {
		try (Git git = Git.init().setDirectory(tmp.toFile()).call()) {
			GitRepo repo = new GitRepo(git.getRepository());
			assertSame(RefMapping.EMPTY, RefMapping.load(repo));

			RefMapping mapping = RefMapping.of(List.of(Pattern.compile("refs/heads/(?<name>feature)/.*"), Pattern.compile("refs/tags/v\\d{1,3}")), List.of(Pattern.compile("refs/heads/main")));
			RefMapping.save(repo, mapping);
			RefMapping loaded;
			// A second handle on the directory reads back what the save wrote.
			try (Git other = Git.open(tmp.toFile())) {
				loaded = RefMapping.load(new GitRepo(other.getRepository()));
			}
			assertTrue(RefMapping.sameMappings(mapping, loaded));
			// The tag pattern is the second group, index 1; v1234 has four digits, beyond \d{1,3},
			// so it matches no group.
			assertEquals(1, ((Integer) loaded.matchGroup(NamedRef.of("refs/tags/v12")).getSecond()).intValue());
			assertNull(loaded.matchGroup(NamedRef.of("refs/tags/v1234")));
			assertTrue(loaded.matchesSingle(NamedRef.of("refs/heads/main")));

			// a hand-written value: escaped comma and blanks around the patterns
			assertEquals(List.of("a{1,2}", "b"), RefMapping.parsePatterns("a{1\\,2} , b").stream().map(Pattern::pattern).toList());
		}
	}
}
