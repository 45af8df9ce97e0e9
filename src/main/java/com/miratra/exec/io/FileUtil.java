/*
 * Static helpers for file and stream work: deleting directories flat or recursively, copying,
 * renaming and deleting with bounded retries and growing pauses, reading and digesting streams,
 * listing files, finding existing ancestors and file stores, and logging process command lines.
 * Directory deletion and the emptiness check drive a Files.walkFileTree walk with DeleteVisitor,
 * EmptyCheckVisitor or RecursiveDeleteVisitor, and DeleteVisitor calls back into deleteFile for
 * each entry. Many path methods catch IOException, log it through getLog and report false, null or
 * an empty result; the copy, rename and stream methods propagate it.
 */
package com.miratra.exec.io;

import bravarix.Patterns;
import bravarix.ValueConverter;
import bravarix.Logger;
import bravarix.NameFilter;
import bravarix.Threads;
import bravarix.Strings;
import bravarix.Preferences;
import bravarix.LoggerFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileStore;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileUtil
{
	/**
	 * Deletes a directory which may only contain files, no sub-directories.
	 *
	 * @param forceDelete
	 *          whether to fall back to java.io.File if access is denied
	 * @return
	 *          true if the directory is deleted, otherwise false
	 */
	public static boolean deleteDirectory( @Nullable Path dir, boolean forceDelete )
	{
		// A null path counts as failure, while a path that does not exist counts as already
		// deleted.
		if( dir == null )
		{
			return false;
		}

		try
		{
			if( !Files.exists( dir ) )
			{
				return true;
			}

			// Depth 1 visits only the direct children: DeleteVisitor deletes each file and throws
			// on any sub-directory, which lands in the catch below and leaves the directory in
			// place.
			Files.walkFileTree(
					dir,
					EnumSet.noneOf( FileVisitOption.class ),
					1,
					new DeleteVisitor( dir, forceDelete ) );

			// Runs only after every child file is gone, because Files.delete refuses a non-empty
			// directory; if the walk fails part-way, files already deleted stay deleted.
			Files.delete( dir );

			return true;
		}
		catch( IOException e )
		{
			getLog().warn( "Could not delete directory '" + dir + "'", e );
			return false;
		}
	}

	@Deprecated
	public static boolean deleteDirectory( @Nullable Path path )
	{
		// Delegates to the recursive variant with forceDelete off and both filters set to
		// Patterns.ACCEPT_ALL.
		return deleteDirectory( path, false, Patterns.ACCEPT_ALL, Patterns.ACCEPT_ALL );
	}

	/**
	 * Recursively deletes a directory.
	 *
	 * @param forceDelete
	 *          whether to force deletion
	 * @return
	 *          true if the directory is deleted, otherwise false
	 */
	public static boolean deleteDirectory( @Nullable Path path, boolean forceDelete, NameFilter directoryFilter, NameFilter excludeFilter )
	{
		if( path == null )
		{
			return false;
		}

		try
		{
			// A null path gives false above, but a missing path gives true, because
			// deleteRecursively treats it as nothing to do.
			deleteRecursively( path, forceDelete, directoryFilter, excludeFilter );
			return true;
		}
		catch( IOException e )
		{
			getLog().warn( "Could not delete directory " + path, e );
			return false;
		}
	}

	@SneakyThrows
	public static void deleteWithRetry( Path src )
	{
		int count = 0;
		int sleep = 2;
		while( Files.exists( src ) )
		{
			try
			{
				Files.delete( src );
				break;
			}
			catch( IOException ex )
			{
				count++;
				if( count == 100 )
				{
					throw ex;
				}

				getLog().warn( "Deleting of " + src + "failed, going to retry." );
				try
				{
					Thread.sleep( sleep );
				}
				catch( InterruptedException e )
				{
					// nop
				}
				if( sleep < 128 )
				{
					sleep *= 2;
				}
			}
		}
	}

	/**
	 * Decodes the whole stream with the named charset one char at a time, and closes the reader,
	 * and with it in, whether or not reading succeeds.
	 */
	public static String readString( final InputStream in, final String encoding ) throws IOException
	{
		final BufferedReader reader = new BufferedReader( new InputStreamReader( in, encoding ) );
		try
		{
			final StringBuilder sb = new StringBuilder();
			int c = reader.read();
			while( c >= 0 )
			{
				sb.append( (char) c );
				c = reader.read();
			}

			return sb.toString();
		}
		finally
		{
			closeQuietly( reader );
		}
	}

	public static String readString( final InputStream in ) throws IOException
	{
		// Uses the JVM's file.encoding property and falls back to UTF-8 only when that property is
		// unset.
		final String encoding = System.getProperty( "file.encoding" );
		return readString( in, encoding != null ? encoding : "UTF-8" );
	}


	/**
	 * Copies in 64 KiB chunks until read reports end of stream; neither stream is closed, but out
	 * is flushed even when a read or write throws.
	 */
	public static void copyStream( final InputStream in, final OutputStream out ) throws IOException
	{
		try
		{
			final byte[] buf = new byte[ 65536 ];
			int len = in.read( buf );
			while( len > 0 )
			{
				out.write( buf, 0, len );
				len = in.read( buf );
			}
		}
		finally
		{
			out.flush();
		}
	}

	public static void copyWithRetry( Path src, Path dst ) throws IOException
	{
		copyWithRetry( src, dst, false );
	}

	/**
	 * Tries copyFile up to 100 times, with the same doubling pause capped at 128 ms as
	 * deleteWithRetry, then throws an IOException that wraps the last failure.
	 */
	public static void copyWithRetry( Path src, Path dst, boolean keepTime ) throws IOException
	{
		int count = 0;
		int sleep = 2;
		IOException lastFailure = null;
		while( count < 100 )
		{
			try
			{
				copyFile( src, dst, keepTime );
				return;
			}
			catch( IOException ex )
			{
				lastFailure = ex;
				getLog().warn( "Copying of " + src + " to " + dst + " failed, going to retry." );
				try
				{
					Thread.sleep( sleep );
				}
				catch( InterruptedException e )
				{
					// nop
				}

				if( sleep < 128 )
				{
					sleep *= 2;
				}
				count++;
			}
		}

		throw new IOException( "Could not copy " + src + " to " + dst + ": " + lastFailure.getMessage(), lastFailure );
	}

	public static void copyFile( Path src, Path dst ) throws IOException
	{
		copyFile( src, dst, false );
	}

	/**
	 * Copies src over dst, replacing an existing file. When dst is an existing directory the copy
	 * goes inside it under src's name, so src /a/x.txt with dst /b gives /b/x.txt. A failure to
	 * carry over the modification time is only logged, because the content has already been
	 * copied.
	 */
	public static void copyFile( @NotNull Path src, @NotNull Path dst, boolean keepTime ) throws IOException
	{
		final Path actualDst;
		if( Files.isDirectory( dst ) )
		{
			actualDst = dst.resolve( src.getFileName() );
		}
		else
		{
			actualDst = dst;
		}

		Files.copy( src, actualDst, StandardCopyOption.REPLACE_EXISTING );

		if( keepTime )
		{
			try
			{
				Files.setLastModifiedTime( actualDst, Files.getLastModifiedTime( src ) );
			}
			catch( IOException e )
			{
				getLog().warn( "Could not copy file time from " + src + " to " + actualDst );
			}
		}
	}

	/**
	 * Copies the text at source into target as UTF-8, joining lines with the given separator.
	 * readLine strips \n, \r or \r\n, and a separator is written only between lines, so "a\r\nb\n"
	 * becomes a, separator, b with no trailing line break.
	 */
	public static void downloadFile( URL source, Path target, LineSeparator lineSeparator ) throws IOException
	{
		try( InputStream is = source.openStream() )
		{
			BufferedReader in = new BufferedReader( new InputStreamReader( is, StandardCharsets.UTF_8 ) );
			try( BufferedWriter out = Files.newBufferedWriter( target, StandardCharsets.UTF_8 ) )
			{
				boolean needsLineSeparator = false;
				String line = in.readLine();
				while( line != null )
				{
					if( needsLineSeparator )
					{
						lineSeparator.write( out );
					}

					out.write( line );

					needsLineSeparator = true;
					line = in.readLine();
				}
			}
		}
	}

	public static void writeString( Path path, String text ) throws IOException
	{
		try( Writer writer = PathUtil.newWriter( path ) )
		{
			writer.write( text );
		}
	}

	/**
	 * Moves src to dst, replacing dst, in up to 100 attempts with pauses doubling from 2 to 128.
	 * From the 11th failure onward (count 10 and up), or on every failure when the
	 * core.file.alwaysUseRenameFallback preference is true, each attempt also tries
	 * copy-then-delete; if that fallback fails, the loop moves on to the next retry. The final
	 * exception records whether each path exists and is writable.
	 */
	public static void renameWithRetry( Path src, Path dst ) throws IOException
	{
		int count = 0;
		int sleep = 2;
		while( count < 100 )
		{
			try
			{
				Files.move( src, dst, StandardCopyOption.REPLACE_EXISTING );
				return;
			}
			catch( IOException ex )
			{
				getLog().info( "Could not rename " + src + " to " + dst );

				if( count >= 10 || Preferences.getBoolean( "core.file.alwaysUseRenameFallback", false ) )
				{
					getLog().info( "Rename fallback: copying " + src + " to " + dst + "." );
					try
					{
						Files.copy( src, dst, StandardCopyOption.REPLACE_EXISTING );
						Files.delete( src );
						return;
					}
					catch( IOException e )
					{
						getLog().warn( "Rename fallback failed: " + e.getMessage() );
					}
				}

				getLog().warn( "Renaming of " + src + " to " + dst + " failed, going to retry." );

				Threads.sleep( sleep );
				if( sleep < 128 )
				{
					sleep *= 2;
				}
				count++;
			}
		}

		throw new IOException( "Could not rename '" + src + "' to '" + dst + "';src.exists=" + Files.exists( src ) + ";dst.exists=" + Files.exists( dst ) + ";src.canWrite=" + Files.isWritable( src ) + ";dst.canWrite=" + Files.isWritable( dst ) );
	}

	/**
	 * Checks path against candidate and its numbered variants from PathUtil.resolveSuffixed with
	 * suffixes 1 to maxCandidates - 1; for example, maxCandidates 3 tries candidate, suffix "1"
	 * and suffix "2". A maxCandidates of 0 or less returns false.
	 */
	public static boolean hasCandidate( Path path, Path candidate, int maxCandidates )
	{
		for( int i = 0; i < maxCandidates; i++ )
		{
			Path actualCandidate;
			if( i == 0 )
			{
				actualCandidate = candidate;
			}
			else
			{
				actualCandidate = PathUtil.resolveSuffixed( candidate, String.valueOf( i ) );
			}

			if( PathUtil.matches( path, actualCandidate ) )
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts from true and lets EmptyCheckVisitor clear the flag at the first entry below path; an
	 * IOException escaping the walk also yields true.
	 */
	public static boolean isEmptyDirectory( Path path )
	{
		AtomicBoolean result = new AtomicBoolean( true );
		try
		{
			Files.walkFileTree( path, new EmptyCheckVisitor( path, result ) );
		}
		catch( IOException exc )
		{
			return true;
		}

		return result.get();
	}

	public static List<Path> listFiles( Path dir )
	{
		return listFilesRealPath( dir, null );
	}

	public static List<Path> listFilesNormalized( Path dir )
	{
		// Passes PathCollector a converter that normalizes each name to Unicode NFC.
		return listFilesRealPath( dir, name -> Normalizer.normalize( (String) name, Normalizer.Form.NFC ) );
	}

	public static List<Path> listFilesNormalizedUnresolved( Path dir )
	{
		// Like listFilesNormalized, but walks dir as given instead of its real path.
		return listFilesRecursive( dir, name -> Normalizer.normalize( (String) name, Normalizer.Form.NFC ) );
	}

	public static byte[] computeDigest( ContentSource contentSource ) throws IOException, NoSuchAlgorithmException
	{
		// "SHA" is the Java security alias for SHA-1.
		return computeDigest( contentSource, "SHA" );
	}

	public static byte[] computeDigest( ContentSource contentSource, final String algorithm ) throws IOException, NoSuchAlgorithmException
	{
		final MessageDigest digest = MessageDigest.getInstance( algorithm );

		try( InputStream in = contentSource.createStream() )
		{
			byte[] buf = new byte[ 65536 ];
			boolean anyBytes = false;
			int len = in.read( buf );
			while( len > 0 )
			{
				digest.update( buf, 0, len );
				anyBytes = len > 0;

				len = in.read( buf );
			}

			// An empty stream gives a zero-length array, not the digest of no input; anyBytes is
			// set only inside the loop, where len is always positive.
			return anyBytes ? digest.digest() : new byte[] {};
		}
	}

	/**
	 * Reads to end of stream in 4 KiB chunks; inputStream is left open for the caller to close.
	 */
	static public byte[] readAllBytes( InputStream inputStream ) throws IOException
	{
		final int BUFFER_SIZE = 4096;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream( 1024 );
		byte[] buffer = new byte[ BUFFER_SIZE ];
		int count;
		while( ( count = inputStream.read( buffer, 0, buffer.length ) ) != -1 )
		{
			outputStream.write( buffer, 0, count );
		}

		return outputStream.toByteArray();
	}

	/**
	 * Null is ignored and a failing close is swallowed, so this can sit in finally blocks without
	 * replacing an earlier exception.
	 */
	public static void closeQuietly( @Nullable Closeable closeable )
	{
		if( closeable == null )
		{
			return;
		}

		try
		{
			closeable.close();
		}
		catch( IOException ex )
		{
			// nop
		}
	}

	public static void closeQuietly( Socket socket )
	{
		try
		{
			socket.close();
		}
		catch( IOException ex )
		{
			// nop
		}
	}

	@Nullable
	public static Path findExistingDirectory( @Nullable Path file )
	{
		// Climbs the parents until one is an existing directory: /a/b/c.txt with only /a present
		// gives /a. A null file, or a path with no existing directory among its ancestors, gives
		// null.
		Path dir = file;
		while( dir != null )
		{
			if( Files.isDirectory( dir ) )
			{
				return dir;
			}

			dir = dir.getParent();
		}

		return null;
	}

	public static String logCommand( ProcessBuilder pb, Logger log )
	{
		return logCommand( pb, log, null );
	}

	/**
	 * Logs at info as "Executing [prefix ][dir] command" and, at debug level, every environment
	 * variable sorted by key; returns the joined command line.
	 */
	public static String logCommand( ProcessBuilder pb, Logger log, @Nullable String prefix )
	{
		final String commandLine = joinCommandLine( pb.command() );
		log.info( "Executing " + ( prefix != null ? ( prefix + " " ) : "" ) + "[" + pb.directory() + "] " + commandLine );
		if( log.isDebugEnabled() )
		{
			log.debug( " with the following environment variables:" );

			final Map<String, String> environment = pb.environment();
			final List<String> keys = new ArrayList<>( environment.keySet() );
			Collections.sort( keys );
			for( String key : keys )
			{
				log.debug( " " + key + "=" + environment.get( key ) );
			}
		}
		return commandLine;
	}

	@NotNull
	public static String joinCommandLine( List<String> proposedArguments )
	{
		// Joins arguments with single spaces and wraps only those containing a space in double
		// quotes, so [ls, my dir] gives ls "my dir"; an empty list gives an empty string.
		final StringBuilder cmdLine = new StringBuilder();
		for( String argument : proposedArguments )
		{
			if( cmdLine.length() > 0 )
			{
				cmdLine.append( ' ' );
			}

			final boolean quotationNeeded = Strings.containsChar( argument, ' ' );
			if( quotationNeeded )
			{
				cmdLine.append( '\"' );
			}

			cmdLine.append( argument );

			if( quotationNeeded )
			{
				cmdLine.append( '\"' );
			}
		}
		return cmdLine.toString();
	}

	@NotNull
	public static InputStream openConnectionStream( @NotNull final URLConnection connection ) throws IOException
	{
		final InputStream inputStream;
		// Rewraps IllegalArgumentException and NullPointerException from getInputStream as
		// IOException, so callers handle one checked type.
		try
		{
			inputStream = connection.getInputStream();
		}
		catch( IllegalArgumentException | NullPointerException ex )
		{
			throw new IOException( ex );
		}
		return inputStream;
	}

	public static boolean onSameFileStore( @NotNull Path path1, @NotNull Path path2 )
	{
		try
		{
			// Compares the file stores of each path's nearest existing ancestor; the result is
			// false when either has none or a store cannot be read.
			final Path existing1 = toExistingPath( path1 );
			final Path existing2 = toExistingPath( path2 );

			return existing1 != null && existing2 != null && Objects.equals( Files.getFileStore( existing1 ), Files.getFileStore( existing2 ) );
		}
		catch( IOException exception )
		{
			getLog().warn( "Failed to detect file stores", exception );
			return false;
		}
	}

	@Nullable
	public static Path findFileSystemRoot( @NotNull Path path )
	{
		// Climbs from the nearest existing ancestor while the parent is on the same file store,
		// and returns the highest path still on that store: with a volume mounted at /mnt/data,
		// /mnt/data/x gives /mnt/data. Running out of parents, having no existing ancestor, or an
		// IOException all give null.
		@Nullable Path leaf = toExistingPath( path );
		if( leaf == null )
		{
			return null;
		}

		try
		{
			final FileStore store = Files.getFileStore( leaf );
			Path parent = leaf.getParent();
			while( parent != null )
			{
				if( !Objects.equals( Files.getFileStore( parent ), store ) )
				{
					return leaf;
				}

				leaf = parent;
				parent = leaf.getParent();
			}
		}
		catch( IOException exception )
		{
			getLog().warn( "Could not find file system root for " + leaf );
		}

		return null;
	}

	private static void deleteRecursively( @Nullable Path path, boolean forceDelete, @NotNull NameFilter directoryFilter, @NotNull NameFilter excludeFilter ) throws IOException
	{
		// A null or missing path is not an error, so the public deleteDirectory reports true for
		// it.
		if( path == null || !Files.exists( path ) )
		{
			return;
		}

		Files.walkFileTree( path, new RecursiveDeleteVisitor( directoryFilter, forceDelete, excludeFilter ) );
	}

	static void deleteFile( Path path, boolean forceDelete ) throws IOException
	{
		// Only an AccessDeniedException with forceDelete set gets a second try through
		// java.io.File.delete, and a false result from that becomes an IOException; other
		// failures, such as a missing file, propagate unchanged.
		try
		{
			Files.delete( path );
		}
		catch( final AccessDeniedException ex )
		{
			if( !forceDelete )
			{
				throw ex;
			}

			if( !path.toFile().delete() )
			{
				throw new IOException( "Could not delete file '" + path + "'" );
			}
		}
	}

	@Nullable
	private static Path toExistingPath( Path path )
	{
		// Resolves links through toRealPath when possible and otherwise keeps the path as given,
		// then climbs to the nearest ancestor that exists; the result is null if none does.
		try
		{
			path = path.toRealPath();
		}
		catch( IOException exception )
		{
			// nop
		}

		while( path != null && !Files.exists( path ) )
		{
			path = path.getParent();
		}
		return path;
	}

	static Logger getLog()
	{
		return LoggerFactory.getLogger( "q.io" );
	}

	private static List<Path> listFilesRealPath( Path dir, @Nullable ValueConverter converter )
	{
		final List<Path> result = new ArrayList<>();
		try
		{
			final Path realDir = dir.toRealPath();
			// Walks the resolved real path; any IOException is dropped and the entries collected
			// so far are returned.
			Files.walkFileTree( realDir, new PathCollector( realDir, converter, result ) );
		}
		catch( IOException exception )
		{
			// nop
		}

		return result;
	}

	private static List<Path> listFilesRecursive( Path path, @Nullable ValueConverter converter )
	{
		final List<Path> result = new ArrayList<>();
		try
		{
			Files.walkFileTree( path, new PathCollector( path, converter, result ) );
		}
		catch( IOException exception )
		{
			// nop
		}

		return result;
	}

	static Path convertFileName( Path path, @Nullable ValueConverter converter )
	{
		// Applies converter to the last name element only and rebuilds the path beside it only
		// when the name changes; a null converter returns path unchanged.
		if( converter != null )
		{
			final String name = path.getFileName().toString();
			final String convertedName = (String) converter.convert( name );
			if( !name.equals( convertedName ) )
			{
				path = path.resolveSibling( convertedName );
			}
		}
		return path;
	}
}
