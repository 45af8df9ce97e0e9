/*
 * Copies a two-level tree file by file using `listFiles`, then checks each copied relative path
 * together with its content. It also checks that the flat `deleteDirectory` refuses a tree with
 * sub-directories, while the variant with accept-all patterns deletes everything.
 */
package com.miratra.exec.io;

import static org.junit.jupiter.api.Assertions.*;

import bravarix.Patterns;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {
	@TempDir
	Path tmp;

	@Test
	void copiesListsAndDeletesTree() throws IOException {
		Path src = tmp.resolve("src");
		Files.createDirectories(src.resolve("a/b"));
		FileUtil.writeString(src.resolve("top.txt"), "top");
		FileUtil.writeString(src.resolve("a/b/deep.txt"), "deep");

		Path dst = tmp.resolve("dst");
		for (Path file : FileUtil.listFiles(src)) {
			// Listed paths are relativized against the real path of the source, which resolves any
			// symbolic links in the temporary directory.
			Path target = dst.resolve(src.toRealPath().relativize(file).toString());
			Files.createDirectories(target.getParent());
			FileUtil.copyFile(file, target);
		}
		Set<String> names = new TreeSet<>();
		for (Path file : FileUtil.listFiles(dst)) {
			names.add(dst.toRealPath().relativize(file) + "=" + Files.readString(file));
		}
		assertEquals(Set.of("a/b/deep.txt=deep", "top.txt=top"), names);

		assertFalse(FileUtil.deleteDirectory(dst, false), "the flat delete refuses sub-directories");
		// Both patterns accept everything, so the nested directories and the root are all removed.
		assertTrue(FileUtil.deleteDirectory(dst, false, Patterns.ACCEPT_ALL, Patterns.ACCEPT_ALL));
		assertFalse(Files.exists(dst));
		assertFalse(FileUtil.isEmptyDirectory(src));
		// The one-argument form removes a non-empty tree.
		assertTrue(FileUtil.deleteDirectory(src));
		assertFalse(Files.exists(src));
	}
}
