package com.miratra.exec.io;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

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
		return name != null ? name.toString() : "";
	}

	public static Path toPath(String path)
	{
		return Paths.get(path);
	}

	public static Path resolve(Path dir, String relative)
	{
		return dir.resolve(relative);
	}

	@Nullable
	public static File toFile(@Nullable Path path)
	{
		return path != null ? path.toFile() : null;
	}
}
