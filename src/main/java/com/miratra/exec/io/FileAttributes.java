package com.miratra.exec.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * File size and modification time that read as 0 for a missing file, and temp file helpers.
 */
public final class FileAttributes {
	private FileAttributes() {
	}

	public static long size(Path file) {
		// File.length gives 0 for a missing or unreadable file instead of throwing.
		return file.toFile().length();
	}

	public static long modifiedTime(Path file) {
		// File.lastModified also gives 0 for a missing file.
		return file.toFile().lastModified();
	}

	/**
	 * Prefix for a temp file next to the given file (at least 3 characters, as File requires).
	 */
	public static String tempPrefix(Path file) {
		// For "a.txt" this gives ".a.txt-", three characters plus the name.
		return "." + file.getFileName() + "-";
	}

	/**
	 * Deletes the temp file; one already renamed away is ignored.
	 */
	public static void deleteTempFile(Path file) {
		try {
			Files.deleteIfExists(file);
		} catch (IOException e) {
			// A file that can't be deleted now is removed when the JVM exits.
			file.toFile().deleteOnExit();
		}
	}
}
