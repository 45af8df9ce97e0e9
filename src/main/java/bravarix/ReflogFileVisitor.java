/*
 * Walks a logs directory tree and keeps the owner's per-reflog stamps current. Each file's key is
 * its path relative to the logs root with '/' separators. Each key goes into visited so that
 * ReflogRoots can drop entries for files that no longer exist. A new or changed file gets a fresh
 * FileStamp whose rootIds is null, so ReflogRoots reads that reflog again, while unchanged files
 * keep their cached ids.
 */
package bravarix;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Set;

class ReflogFileVisitor extends SimpleFileVisitor<Path>
{

	final Path logsDir;
	final ReflogRoots owner;
	/**
	 * Keys of all files seen in this walk, used afterwards to drop stale entries from the owner's
	 * fileStamps.
	 */
	final Set<String> visited = new HashSet<> ();

	ReflogFileVisitor ( final ReflogRoots reflogRoots, final Path refLogRoot )
	{
		owner = reflogRoots;
		logsDir = refLogRoot;
	}

	@Override
	public FileVisitResult preVisitDirectory ( final Path dir, final BasicFileAttributes attrs )
	{
		return continueDirectory ( dir, attrs );
	}

	@Override
	public FileVisitResult visitFile ( final Path file, final BasicFileAttributes attrs )
	{
		return recordFile ( file, attrs );
	}

	/**
	 * Never skips a directory, so the whole tree below the logs root is visited.
	 */
	public FileVisitResult continueDirectory ( final Path path, final BasicFileAttributes basicFileAttributes )
	{
		return FileVisitResult.CONTINUE;
	}

	public FileVisitResult recordFile ( final Path file, final BasicFileAttributes basicFileAttributes )
	{

		// Reference name with '/' separators on all platforms
		final String nameKey = logsDir.relativize ( file ).toString ().replace ( File.separatorChar, '/' );
		visited.add ( nameKey );
		final FileStamp before = owner.fileStamps.get ( nameKey );
		final FileStamp stamp = new FileStamp ( basicFileAttributes.size (), basicFileAttributes.lastModifiedTime ().toMillis () );
		if ( before == null || !FileStamp.sameStamp ( stamp, before ) )
		{ // New or changed file: store a fresh stamp so its reflog is read again
			owner.fileStamps.put ( nameKey, stamp );
		}
		return FileVisitResult.CONTINUE;
	}
}
