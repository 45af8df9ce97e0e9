/*
 * Tells whether a directory has any entries. The shared AtomicBoolean is left untouched while only
 * root is seen, and is set to false, ending the walk, at the first other file, directory or
 * unreadable entry. The caller presets the flag to true and reads it after the walk.
 */
package com.miratra.exec.io;


import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.atomic.AtomicBoolean;

class EmptyCheckVisitor extends SimpleFileVisitor<Path>
{
	final Path root;
	final AtomicBoolean result;

	EmptyCheckVisitor( Path path, AtomicBoolean result )
	{
		this.root = path;
		this.result = result;
	}

	@Override
	public FileVisitResult visitFileFailed( Path file, IOException exc )
	{
		return visitFailedEntry( file, exc );
	}

	public FileVisitResult visitFailedEntry( Path file, IOException exc )
	{
		return checkEntry( file );
	}

	@Override
	public FileVisitResult visitFile( Path file, BasicFileAttributes attrs )
	{
		return visitFileEntry( file, attrs );
	}

	public FileVisitResult visitFileEntry( Path file, BasicFileAttributes attrs )
	{
		return checkEntry( file );
	}

	@Override
	public FileVisitResult preVisitDirectory( Path dir, BasicFileAttributes attrs )
	{
		return visitEntry( dir, attrs );
	}

	public FileVisitResult visitEntry( Path dir, BasicFileAttributes attrs )
	{
		return checkEntry( dir );
	}

	// Any entry other than the walked root itself means the directory is not empty
	private FileVisitResult checkEntry( Path path )
	{
		if( path == root )
		{
			return FileVisitResult.CONTINUE;
		}

		// TERMINATE stops the walk at once, since a single entry settles the answer.
		result.set( false );
		return FileVisitResult.TERMINATE;
	}
}
