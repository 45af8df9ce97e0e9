package com.miratra.exec.io;

import bravarix.LoggerFactory;
import bravarix.PathFolding;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for file system paths.
 */
public final class PathUtil
{
	private PathUtil()
	{
	}

	public static String getFileName(Path path)
	{
		Path name = path.getFileName();
		// A root such as "/" has no file name, and it reads as the empty string.
		return name != null ? name.toString() : "";
	}

	/**
	 * The path, or null if the string is no valid path.
	 */
	@Nullable
	public static Path toPath(String path)
	{
		try {
			return Paths.get(path);
		}
		catch (InvalidPathException ex) {
			// A string the file system rejects gives null instead of an exception.
			return null;
		}
	}

	/** Deletes the file if it exists; a failure is only logged. */
	public static void deleteQuietly(@NotNull Path path)
	{
		try {
			Files.deleteIfExists(path);
		}
		catch (IOException ex) {
			// The failure is logged as a warning and not rethrown.
			LoggerFactory.getLogger("q.io").warn("Could not delete " + path, ex);
		}
	}

	/** The file's modification time in milliseconds, 0 if it can't be read. */
	public static long lastModified(Path path)
	{
		return toFile(path).lastModified();
	}

	/** The file's size in bytes, 0 if it can't be read. */
	public static long fileSize(Path path)
	{
		return toFile(path).length();
	}

	public static OutputStream openOutput(Path path) throws IOException
	{
		// Creates the file, or truncates one that exists.
		return Files.newOutputStream(path);
	}

	public static String getPathString(Path path)
	{
		return path.toString();
	}

	public static String toPathString(Path path)
	{
		return getPathString(path);
	}

	public static Path resolve(String dir, String relative)
	{
		// An absolute relative part replaces dir entirely.
		return Paths.get(dir).resolve(relative);
	}

	public static Path appendToFileName(Path path, String suffix)
	{
		// "a.txt" with "~" gives the sibling "a.txt~".
		return path.resolveSibling(getFileName(path) + suffix);
	}

	/**
	 * The path with the suffix put at the end of the name, before its extension: "a.txt", "1" gives
	 * "a1.txt".
	 */
	public static Path resolveSuffixed(Path path, String suffix)
	{
		String name = getFileName(path);
		// dot > 0 keeps a leading dot as part of the name: ".profile" with "1" gives ".profile1",
		// and "a" gives "a1".
		int dot = name.lastIndexOf('.');
		return dot > 0 ? path.resolveSibling(name.substring(0, dot) + suffix + name.substring(dot)) : appendToFileName(path, suffix);
	}

	/**
	 * Whether both are the same path, ignoring case where the file system does.
	 */
	public static boolean matches(Path path1, Path path2)
	{
		// Compares whole path strings without normalising, so "a/../b" and "b" don't match.
		return PathFolding.fold(path1.toString()).equals(PathFolding.fold(path2.toString()));
	}

	public static Writer newWriter(Path path) throws IOException
	{
		// Writes UTF-8, creating the file or truncating one that exists.
		return Files.newBufferedWriter(path, StandardCharsets.UTF_8);
	}

	public static Path resolve(Path dir, String relative)
	{
		return dir.resolve(relative);
	}

	@Nullable
	public static File toFile(@Nullable Path path)
	{
		// A null path gives null.
		return path != null ? path.toFile() : null;
	}
}
