/*
 * Deletes the plain files directly inside root and throws IOException as soon as it meets a
 * sub-directory, which aborts the walk. Each FileVisitor callback delegates to a public method.
 * deleteVisitedFile hands the actual removal to FileUtil.deleteFile along with the forceDelete
 * flag.
 */
package com.miratra.exec.io;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

class DeleteVisitor implements FileVisitor<Path>
{
	final Path root;
	final boolean forceDelete;

	DeleteVisitor( Path root, boolean forceDelete )
	{
		this.root = root;
		this.forceDelete = forceDelete;
	}

	@Override
	public FileVisitResult preVisitDirectory( Path dir, BasicFileAttributes attrs ) throws IOException
	{
		return rejectSubdirectory( dir, attrs );
	}

	public FileVisitResult rejectSubdirectory( Path dir, BasicFileAttributes attrs ) throws IOException
	{
		// Only the walk's start directory gets past this check; any other directory that reaches
		// this callback aborts the walk.
		if( !root.equals( dir ) )
		{
			throw new IOException( "Directory '" + root + "' contains sub-directories (e.g. " + dir + "')" );
		}

		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile( Path file, BasicFileAttributes attrs ) throws IOException
	{
		return deleteVisitedFile( file, attrs );
	}

	public FileVisitResult deleteVisitedFile( Path file, BasicFileAttributes attrs ) throws IOException
	{
		// With a walk depth of 1, as FileUtil.deleteDirectory uses, directories found at that
		// depth are passed to visitFile instead of preVisitDirectory, so this is where
		// sub-directories are actually caught.
		if( Files.isDirectory( file ) )
		{
			throw new IOException( "Directory '" + root + "' contains sub-directories (e.g. " + file + "')" );
		}

		FileUtil.deleteFile( file, forceDelete );
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed( Path file, IOException exc ) throws IOException
	{
		return failVisit( file, exc );
	}

	public FileVisitResult failVisit( Path file, IOException exc ) throws IOException
	{
		// Rethrowing turns any unreadable entry into a failure of the whole walk.
		throw exc;
	}

	@Override
	public FileVisitResult postVisitDirectory( Path dir, IOException exc )
	{
		return ignoreVisitError( dir, exc );
	}

	public FileVisitResult ignoreVisitError( Path dir, IOException exc )
	{
		// Returns CONTINUE even when exc is non-null; the caller deletes the root directory itself
		// after the walk.
		return FileVisitResult.CONTINUE;
	}
}
