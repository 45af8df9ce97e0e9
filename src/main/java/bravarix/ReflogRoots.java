package bravarix;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ReflogEntry;
import org.jetbrains.annotations.NotNull;

/**
 * Scans the logs directory and keeps a stamp per reflog file, keyed by reference path.
 */
class ReflogRoots
{
	private static final Logger LOG = LoggerFactory.getLogger ( "git.nodecache.reflogroots" );
	/**
	 * Maps the reference path to the files table entry.
	 */
	final Map<String, FileStamp> fileStamps = new HashMap<> ();

	/**
	 * Collects the ids referenced by all reflogs.
	 */
	@NotNull
	public Set collectRoots ( @NotNull final GitRepo repository ) throws IOException
	{
		//Collect roots from all references
		final Path refLogRoot = repository.getGitDirPath ().resolve ( "logs" );

		if ( !Files.isDirectory ( refLogRoot ) )
		{
			return Collections.emptySet ();
		}

		//Scan all logs to see the difference from the last update
		final ReflogFileVisitor refLogFileVisitor = new ReflogFileVisitor ( this, refLogRoot );
		// Symbolic links are followed and the depth is unlimited, so nested reference names such
		// as refs/heads/a/b are all found.
		Files.walkFileTree ( refLogRoot, Collections.singleton ( FileVisitOption.FOLLOW_LINKS ), Integer.MAX_VALUE, refLogFileVisitor );
		// Reflogs deleted since the last scan (with their ref) give no roots any more.
		fileStamps.keySet ().retainAll ( refLogFileVisitor.visited );

		final Set<Sha> roots = new HashSet<> ();

		//Only files that are new or have change are re-inspected for roots
		for ( final String refName : fileStamps.keySet () )
		{
			final FileStamp stamp = fileStamps.get ( refName );
			if ( stamp.rootIds == null )
			{
				stamp.rootIds = readReflog ( repository, refName );
			}

			roots.addAll ( stamp.rootIds );
		}

		return roots;
	}

	/**
	 * Reads the reflog of the given reference and collects all non-zero old and new ids.
	 */
	@NotNull
	private static Set<Sha> readReflog ( @NotNull final GitRepo repository, @NotNull final String refName )
	{
		try
		{
			// A reflog without a matching reference adds no roots and is only logged. An empty set
			// is stored, so it is not read again until its file changes.
			if ( repository.findRef ( refName ) == null )
			{
				LOG.warn ( "Reading reflog for " + refName + "failed (ref not present)" );
				return Collections.emptySet ();
			}
		}
		catch ( final IOException e )
		{
			LOG.warn ( "Reading reflog for " + refName + "failed (other reasons)", e );
			return Collections.emptySet ();
		}

		LOG.info ( "Reading reflog for " + refName );
		final Set<Sha> roots = new HashSet<> ();
		for ( final ReflogEntry e : (List<ReflogEntry>)GitRepo.getReflog ( refName, repository ) )
		{
			final ObjectId oldId = e.getOldId ();
			// The zero id marks creation or deletion of a reference and is not a commit.
			if ( oldId != null && !ObjectId.zeroId ().equals ( oldId ) )
			{
				roots.add ( ShaUtil.fromAnyObjectId ( oldId ) );
			}
			final ObjectId newId = e.getNewId ();
			if ( newId != null && !ObjectId.zeroId ().equals ( newId ) )
			{
				roots.add ( ShaUtil.fromAnyObjectId ( newId ) );
			}
		}
		return roots;
	}
}
