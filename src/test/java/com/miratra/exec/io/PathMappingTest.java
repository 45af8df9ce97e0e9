/*
 * Checks that paths under the user home are shortened to `~`, and that a mapper made while the
 * expand property is set turns `~` back into the home directory.
 */
package com.miratra.exec.io;

import static org.junit.jupiter.api.Assertions.*;

import bravarix.Preferences;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class PathMappingTest {
	@Test
	void abbreviatesHomeAndExpandsTildeBack() {
		Path file = Preferences.USER_HOME.resolve("work/a.txt");
		assertEquals("~/work/a.txt", PathAbbreviator.abbreviatePath(file));
		assertEquals("~", PathAbbreviator.abbreviatePath(Preferences.USER_HOME));
		assertEquals("/elsewhere/x", PathAbbreviator.abbreviatePath(Path.of("/elsewhere/x")));

		System.setProperty("filePathMapper.expandTildeToHome", "true");
		TildePathMapper mapper = TildePathMapper.create();
		// The property is cleared right after `create`, yet the mapper still expands, so the
		// setting is read when the mapper is made.
		System.clearProperty("filePathMapper.expandTildeToHome");
		assertEquals(file, mapper.expandPath("~/work/a.txt"));
		// `~x` is not the home marker, so the path is left as it is.
		assertEquals(Path.of("~x/a"), mapper.expandPath("~x/a"));
		assertEquals("~/work/a.txt", mapper.collapsePath(mapper.expandPath("~/work/a.txt")));
	}
}
