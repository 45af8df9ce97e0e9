/*
 * Holds commit nodes in memory under two orderings and saves them to a cache file in the given
 * directory. Every node sits in nodeList, sorted by id. Nodes with a topo index are also in
 * nodesByIndex, sorted by that index, and the rest are in unsortedNodes; indexedIds marks the
 * indexes in use. addNodes merges new batches and marks the cache dirty. load reads "nodes2", or
 * else the older "nodes" file, checks it, links parents, and rewrites it as "nodes2" when
 * converting; verifyUnchanged writes a dirty cache back only if the file's size and modified time
 * still match what was last read or written.
 */
package bravarix;

import static bravarix.Assertions.check;
import static bravarix.Assertions.checkNotNull;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import com.miratra.exec.io.ChannelReader;
import com.miratra.exec.io.FileAttributes;
import com.miratra.exec.io.FileUtil;
import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NodeCache
{
	/**
	 * Read once when the class loads; when false, checkInvariants returns at once and skips its
	 * full scan over all nodes.
	 */
	static final boolean checksEnabled = FeatureFlags.isEnabled ();

	/**
	 * Header bytes written first by writeCache and compared byte for byte in load, where a
	 * mismatch makes load throw.
	 */
	private static final byte[] magic = "smartgit-node-cache".getBytes ( StandardCharsets.UTF_8 );
	/**
	 * Used by readCacheData to require strictly ascending ids in the file.
	 */
	private static final ObjectIdComparator objectIdComparator = new ObjectIdComparator ();

	private static final Logger log = LoggerFactory.getLogger ( "git.nodecache" );

	/**
	 * Holds the current cache file "nodes2" and the older "nodes" file, which this class reads and
	 * deletes but never writes.
	 */
	private final Path directory;

	/**
	 * Delete all cache files.
	 */
	public static void deleteCacheFiles ( final Path directory )
	{
		// Both names are deleted, so findCacheFile cannot fall back to the legacy file once the
		// current one is gone.
		FileUtil.deleteWithRetry ( directory.resolve ( "nodes" ) );
		FileUtil.deleteWithRetry ( directory.resolve ( "nodes2" ) );
	}

	// The set of all nodes without topo order.
	private final Set unsortedNodes = new HashSet ();

	/**
	 * Ordered set of all nodes.
	 */
	private SortedNodeList nodeList = newNodeList ( 1000 );

	/**
	 * Set of nodes with a topo-order, sorted by ascending topo index.
	 */
	private IndexedNodeList nodesByIndex = newIndexMap ( 1000 );

	/**
	 * Bit is set for each topo index in use.
	 */
	private BitSet indexedIds = new BitSet ();

	/**
	 * The highest allocated topo index.
	 */
	private int maxIndex;

	/**
	 * True if the cache has been modified since it was last written.
	 */
	private boolean dirty;

	/**
	 * Last modification time of the corresponding file.
	 */
	private long lastFileStamp;

	/**
	 * Size of the corresponding file.
	 */
	private long lastFileSize;

	/**
	 * No file is touched here; the cache stays empty until load or addNodes fills it.
	 */
	public NodeCache ( final Path directory )
	{
		this.directory = directory;
	}

	/**
	 * Returns 0 when no indexed node has been added or loaded, because the field starts at 0 and
	 * is only raised with Math.max.
	 */
	public int getMaxIndex ()
	{
		return maxIndex;
	}

	@Nullable
	public CommitParents findNode ( final Sha id )
	{
		// indexOf gives a negative value for an unknown id, so null means the id is not cached.
		final int index = nodeList.indexOf ( id );
		return index >= 0 ? nodeList.get ( index ) : null;
	}

	@Nullable
	public CommitParents findNodeByIndex ( final int index )
	{
		// A negative index means "no topo index", so it is rejected instead of looked up.
		check ( index >= 0 );
		final int result = nodesByIndex.indexOf ( index );
		return result >= 0 ? nodesByIndex.get ( result ) : null;
	}

	/**
	 * Get the set of all nodes without a topo index.
	 */
	public Set getUnsortedNodes ()
	{
		// The view is live, so later addNodes or load calls show through it, but callers cannot
		// change it.
		return Collections.unmodifiableSet ( unsortedNodes );
	}

	/**
	 * Add nodes keeping the ordering invariant.
	 *
	 * <p>Small batches are inserted directly; larger ones are appended and then sorted.
	 *
	 * @param nodeSet the nodes to add
	 *
	 * @return true if any node was added
	 */
	public boolean addNodes ( final List nodeSet )
	{
		// Maps each id to the first node seen with it, both to drop duplicates and, in the parent
		// check below, to accept parents that arrive in the same batch.
		final Map<Sha, CommitParents> byId = new HashMap<> ();

		// Collect nodes to add, skipping duplicates.
		final List<CommitParents> distinctNodes = new ArrayList ( nodeSet.size () );
		for ( final CommitParents node : (List<CommitParents>)nodeSet )
		{
			final CommitParents other = byId.putIfAbsent ( node.getTarget (), node );
			if ( other != null )
			{
				// A duplicate is allowed only if its parent links match the first one; otherwise
				// the batch is rejected before any cache state has changed.
				if ( !CommitParents.isSameLink ( node, other ) )
				{
					throw new ActionNotFoundException ( node.getTarget () + "\n" + Arrays.toString ( CommitParents.getParents ( node ) ) + " " + node.getIndex () + "\n"
							+ Arrays.toString ( CommitParents.getParents ( other ) ) + " " + other.getIndex () );
				}
			}
			else
			{
				distinctNodes.add ( node );
			}
		}

		// Sized for the case where every distinct node is new; addedSize and addedIndexedSize
		// count the filled prefix.
		final CommitParents[] added = new CommitParents[distinctNodes.size ()];
		final CommitParents[] addedIndexed = new CommitParents[distinctNodes.size ()];
		int addedSize = 0;
		int addedIndexedSize = 0;
		// Fails the check when two nodes of one batch claim the same topo index.
		final Set<Integer> indexSet = new HashSet ();
		for ( final CommitParents node : distinctNodes )
		{
			final int index = node.getIndex ();

			check ( index < Integer.MAX_VALUE );
			check ( index < 0 || indexSet.add ( index ) );

			final Sha id = node.getTarget ();
			final int nodeIndex = nodeList.indexOf ( id );
			// An indexed node already known by id must also already be known by its index, and an
			// unknown one must not be. This keeps the id view and the index view consistent.
			check ( index < 0 || (nodeIndex < 0) == (nodesByIndex.indexOf ( index ) < 0) );

			// With an unknown id the node is new; with a known id it must link exactly like the
			// stored node, and nothing is added.
			if ( nodeIndex < 0 )
			{
				// Add to nodes
				added[addedSize] = node;
				addedSize += 1;
				if ( index >= 0 )
				{
					addedIndexed[addedIndexedSize] = node;
					addedIndexedSize += 1;
					maxIndex = Math.max ( index, maxIndex );
				}
				else
				{
					// Nodes without a topo index go to nodeList and unsortedNodes only, never to
					// nodesByIndex.
					unsortedNodes.add ( node );
				}

				// Check parents to be valid
				node.forEachParent ( ( p, pi, pti ) ->
				{
					// A parent must be the very instance already stored or the one accepted in
					// this batch, not merely a node with an equal id.
					final CommitParents storedParent = findNode ( p.getTarget () );
					final CommitParents addedParent = byId.get ( p.getTarget () );
					check ( storedParent == p || addedParent == p );
					return true;
				} );
			}
			else
			{
				final CommitParents other = nodeList.get ( nodeIndex );
				if ( !CommitParents.isSameLink ( node, other ) )
				{
					throw new ActionNotFoundException ( node.getTarget () + "\n" + Arrays.toString ( CommitParents.getParents ( node ) ) + " " + node.getIndex () + "\n"
							+ Arrays.toString ( CommitParents.getParents ( other ) ) + " " + other.getIndex () );
				}
			}
		}

		// Returning here leaves dirty untouched, so a batch made only of known nodes causes no
		// write.
		if ( addedSize == 0 )
		{
			// Nothing new to add.
			return false;
		}

		// Insert elements.
		nodeList.ensureCapacity ( Math.max ( nodeList.size () + addedSize, 1000 ) );
		// Room is reserved for the whole batch, at least 1000 slots, before any node is placed.
		nodesByIndex.ensureCapacity ( Math.max ( nodesByIndex.size () + addedIndexedSize, 1000 ) );
		// Below 100 new nodes each one is inserted at its sorted place; from 100 on they are
		// appended and each list is sorted once. For example, 30 new nodes take 30 inserts, while
		// 500 take 500 appends and one sort. Both paths keep nodeList ordered by id and
		// nodesByIndex by topo index.
		if ( addedSize < 100 )
		{
			// Insert directly

			for ( int i = 0; i < addedSize; ++i )
			{
				final CommitParents node = added[i];
				check ( nodeList.insert ( node ) );
			}

			for ( int i = 0; i < addedIndexedSize; ++i )
			{
				final CommitParents node = addedIndexed[i];
				check ( nodesByIndex.insert ( node ) );
			}
		}
		else
		{
			// Append and sort.

			for ( int i = 0; i < addedSize; ++i )
			{
				final CommitParents node = added[i];
				nodeList.append ( node );
			}
			nodeList.sort ();

			for ( int i = 0; i < addedIndexedSize; ++i )
			{
				final CommitParents node = addedIndexed[i];
				nodesByIndex.append ( node );
			}
			nodesByIndex.sort ();
		}

		// Update indexedIds
		for ( int i = 0; i < addedIndexedSize; ++i )
		{
			final CommitParents node = addedIndexed[i];
			indexedIds.set ( node.getIndex () );
		}

		// Lets verifyUnchanged know the cache must be written.
		dirty = true;
		checkInvariants ();
		return true;
	}

	/**
	 * Visit all stored nodes.
	 *
	 * Nodes with indices are visited in descending index order and then nodes without index in the same order as in
	 * sorted ids.
	 *
	 * @param visitor the visitor to call.
	 */
	public void forEachNode ( final Predicate<CommitParents> visitor )
	{
		// Visit indexed nodes in descending index order.
		for ( int i = nodesByIndex.size () - 1; i >= 0; i-- )
		{
			final CommitParents node = nodesByIndex.get ( i );
			if ( !visitor.test ( node ) )
			{
				return;
			}
		}

		// Unindexed nodes are sorted by id on each call, because unsortedNodes keeps no order of
		// its own.
		for ( final CommitParents node : (List<CommitParents>)CollectionUtil.sorted ( unsortedNodes, Comparator.<CommitParents, Sha> comparing ( CommitParents::getTarget ) ) )
		{
			if ( !visitor.test ( node ) )
			{
				break;
			}
		}
	}

	/**
	 * Visit sorted nodes (ascending order).
	 *
	 * @param visitor the visitor to call.
	 */
	public void forEachSortedNode ( final Predicate<CommitParents> visitor )
	{
		final int size = nodeList.size ();
		for ( int i = 0; i < size; i++ )
		{
			final CommitParents node = nodeList.get ( i );
			if ( !visitor.test ( node ) )
			{
				return;
			}
		}
	}

	/**
	 * Read the cache file.
	 */
	public void load () throws IOException
	{
		// Without either cache file the cache stays as it is and no file is created.
		final Path path = findCacheFile ();
		if ( path == null )
		{
			return;
		}

		// Set when an older format is read, so that the file is rewritten in the current format
		// below.
		boolean convert = false;
		final long time0 = System.currentTimeMillis ();

		try ( final ReadableByteChannel channel = Files.newByteChannel ( path ) )
		{
			final ChannelReader r = new ChannelReader ( channel, 65536 );

			try
			{
				// Check file
				final byte[] magic0 = new byte[magic.length];
				r.readInto ( magic0 );
				if ( !Arrays.equals ( magic0, magic ) )
				{
					throw new IOException ( "Invalid cache file '" + path + "'" );
				}
				// Versions 1 to 3 are accepted; versions 1 and 2 carry no index section, so the
				// index view is rebuilt below.
				final byte version = r.readByte ();
				if ( version != 1 && version != 2 && version != 3 )
				{
					throw new IOException ( "Invalid cache file version for '" + path + "'" );
				}

				// Yields the nodes sorted by id, plus parent references as positions in that list;
				// the nodes are not linked yet.
				final CacheContents contents = readCacheData ( r );

				this.nodeList = contents.getNodes ();
				final int[] firstParents = contents.getFirstParents ();
				final int[] secondParents = contents.getSecondParents ();
				final BitSet multiParentIds = contents.getMultiParentIds ();
				final Map<Integer, int[]> multiParents = contents.getMultiParents ();

				// Read index.
				if ( version == 1 || version == 2 )
				{
					// For older files the index view is rebuilt by collecting every node with a
					// topo index and sorting once.
					this.nodesByIndex = newIndexMap ( nodeList.capacity () );
					final int nodeCount = nodeList.size ();
					for ( int i = 0; i < nodeCount; i++ )
					{
						final CommitParents node = nodeList.get ( i );
						if ( node.getIndex () >= 0 )
						{
							nodesByIndex.append ( node );
						}
					}
					nodesByIndex.sort ();
					convert = true;
				}
				else
				{
					// Version 3 stores the index view as node positions, already in ascending topo
					// index order.
					this.nodesByIndex = readIndexMap ( nodeList, r );
				}

				// Link nodes with parents
				indexedIds = new BitSet ( nodeList.size () );
				final int nodeCount = nodeList.size ();
				for ( int i = 0; i < nodeCount; i++ )
				{
					final CommitParents node = nodeList.get ( i );
					final int topoIndex = node.getIndex ();

					if ( topoIndex >= 0 )
					{
						indexedIds.set ( topoIndex );
					}
					else
					{
						unsortedNodes.add ( node );
					}
					// Math.max also sees -1 from unindexed nodes, which cannot lower maxIndex.
					maxIndex = Math.max ( topoIndex, maxIndex );

					// A position of -1 means there is no such parent. Entries beyond the second
					// come from multiParents, and only where multiParentIds has the node's bit
					// set.
					final CommitParents p0 = firstParents[i] >= 0 ? nodeList.get ( firstParents[i] ) : null;
					final CommitParents p1 = secondParents[i] >= 0 ? nodeList.get ( secondParents[i] ) : null;
					final int[] pr = multiParentIds.get ( i ) ? multiParents.get ( i ) : null;
					node.linkParents ( p0, p1, pr != null ? Arrays.stream ( pr ).mapToObj ( ri -> nodeList.get ( ri ) ).toArray ( CommitParents[]::new ) : null );
				}
			}
			catch ( final BufferUnderflowException e )
			{
				// A buffer underflow from the reader is rethrown as an IOException, so callers
				// handle it like the format errors above.
				throw new IOException ( e );
			}
		}

		// Set last modified time
		recordFileStamp ( path );
		checkInvariants ();

		final long time1 = System.currentTimeMillis ();
		log.info ( "Reading node cache '" + path + "' with " + nodeList.size () + " entries took " + (time1 - time0) + "ms" );

		// If conversion was necessary, also convert on disk.

		final Path nodes2 = directory.resolve ( "nodes2" );
		// Writes "nodes2" when version 1 or 2 was read, or when the legacy "nodes" file was read
		// and no "nodes2" exists. For example, a version 2 "nodes2" file sets convert and is
		// rewritten in place as version 3.
		if ( convert || !path.equals ( nodes2 ) && !Files.isRegularFile ( nodes2 ) )
		{
			writeCache ( nodes2 );
			final long time2 = System.currentTimeMillis ();
			log.debug ( "Converting node cache '" + path + "' with " + nodeList.size () + " entries took " + (time2 - time0) + "ms" );
		}
	}

	/**
	 * Detect concurrent modifications to the underlying file. If the file is unchanged since it was last read or
	 * written, the cache is written with {@link #writeCache}.
	 */
	public void verifyUnchanged () throws ConcurrentModificationIOException
	{
		// A clean cache is never written, and the file is not checked either.
		if ( !dirty )
		{
			return;
		}
		final Path file = directory.resolve ( "nodes2" );
		final long size = FileAttributes.size ( file );
		final long stamp = FileAttributes.modifiedTime ( file );
		// Any change in size or modified time since recordFileStamp means the file was written
		// elsewhere; the exception skips the write, so dirty stays true.
		if ( size != lastFileSize || stamp != lastFileStamp )
		{
			throw new ConcurrentModificationIOException ( "Concurrent modification to '" + file + "' detected." );
		}

		writeCache ( file );
	}

	/**
	 * Clear the cache on disk.
	 */
	public void clearCache ()
	{
		// Only the files are deleted; the nodes in memory and the dirty flag are kept.
		deleteCacheFiles ( directory );
	}

	/**
	 * Write the cache to the given file.
	 *
	 * <p>The file is first written to a temporary file, which is then exchanged with the destination one.
	 *
	 * @param destination The target file.
	 */
	@SneakyThrows
	private void writeCache ( final Path destination )
	{
		final long time0 = System.currentTimeMillis ();

		// The temporary file is created next to the destination, so the final rename stays in one
		// directory.
		final Path parent = destination.getParent ();
		Files.createDirectories ( parent );
		final Path tmp = Files.createTempFile ( parent, FileAttributes.tempPrefix ( destination ), "" );
		final int count = nodeList.size ();
		try
		{
			final CommitParents[] parentBuffer = new CommitParents[1024];
			try ( DataOutputStream out = new DataOutputStream ( new BufferedOutputStream ( Files.newOutputStream ( tmp ) ) ) )
			{
				out.write ( magic );
				// Always writes format version 3, the only one with the index section.
				out.writeByte ( 3 );
				out.writeInt ( count );

				// Holds one id's raw bytes; readCacheData reads these 20 bytes back as five ints.
				final byte[] buffer = new byte[Constants.OBJECT_ID_LENGTH];
				// Maps each position in nodesByIndex to that node's position in nodeList. Example:
				// nodeList [A(5), B(-1), C(2)] gives nodesByIndex [C, A] and indexRedirection [2,
				// 0].
				final int[] indexRedirection = new int[nodesByIndex.size ()];

				// Write nodes with their parent references.
				for ( int i = 0; i < count; i++ )
				{
					final CommitParents node = nodeList.get ( i );
					final int id = node.getIndex ();
					check ( id < Integer.MAX_VALUE );
					// A node must be flagged unindexed exactly when it is in unsortedNodes.
					check ( node.isUnindexed () == (unsortedNodes.size () > 0 && unsortedNodes.contains ( node )) );

					node.getTarget ().copyRawTo ( buffer, 0 );
					out.write ( buffer );
					out.writeInt ( id );

					// Parents are written as positions in nodeList, not as ids, which is why load
					// links them only after all nodes are read.
					final int numParents = CommitParents.copyParents ( node, parentBuffer );
					// The parent count takes a single byte, and readCacheData rejects a negative
					// count.
					out.writeByte ( numParents );
					for ( int j = 0; j < numParents; ++j )
					{
						final CommitParents parent0 = parentBuffer[j];
						final int parentIndex = nodeList.indexOf ( parent0.getTarget () );
						check ( parentIndex >= 0 );
						out.writeInt ( parentIndex );
					}
					if ( node.getIndex () >= 0 )
					{
						indexRedirection[nodesByIndex.indexOf ( id )] = i;
					}
				}

				// Write index.
				out.writeInt ( indexRedirection.length );
				for ( final int pi : indexRedirection )
				{
					out.writeInt ( pi );
				}
			}

			// The old file is removed first so that the rename can take its place.
			Files.deleteIfExists ( destination );
			FileUtil.renameWithRetry ( tmp, destination );
		}
		finally
		{
			FileAttributes.deleteTempFile ( tmp );
		}
		// dirty and the stamp change only after a successful rename; on failure SneakyThrows
		// rethrows the exception and both keep their old values.
		dirty = false;
		recordFileStamp ( destination );
		checkInvariants ();

		final long time1 = System.currentTimeMillis ();
		log.info ( "Writing node cache '" + destination + "' with " + count + " entries took " + (time1 - time0) + "ms" );
	}

	/**
	 * Reads a count, then that many nodeList positions, and appends the nodes in file order
	 * without sorting, since writeCache stores them by ascending topo index.
	 */
	private IndexedNodeList readIndexMap ( final SortedNodeList nodes, final ChannelReader r ) throws IOException
	{
		final int size = r.readInt ();
		final IndexedNodeList nodesByIndex = newIndexMap ( Math.max ( size, 1000 ) );
		for ( int i = 0; i < size; i++ )
		{
			final int nodeIndex = r.readInt ();
			nodesByIndex.append ( nodes.get ( nodeIndex ) );
		}
		return nodesByIndex;
	}

	/**
	 * Does nothing unless checksEnabled is set; otherwise it walks every node, so its cost grows
	 * with the cache size.
	 */
	private void checkInvariants ()
	{
		if ( !checksEnabled )
		{
			return;
		}

		// The counts must add up: each node in nodeList is either indexed or unsorted.
		check ( nodeList.size () == nodesByIndex.size () + unsortedNodes.size () );
		check ( nodeList.isSorted () );
		check ( nodesByIndex.isSorted () );

		// All nodes are in |nodes|.
		final Set nodeSet = new HashSet ( Arrays.asList ( nodeList.toArray ( CommitParents[].class ) ) );

		int last = -1;
		for ( int i = 0, s = nodeList.size (); i < s; ++i )
		{
			final CommitParents node1 = nodeList.get ( i );
			final int id = node1.getIndex ();
			check ( id == -1 || indexedIds.get ( id ) );
			node1.forEachParent ( ( p, pi, pti ) ->
			{
				// Each parent must resolve by id to a stored node, and checkNotNull fails for a
				// dangling parent.
				check ( nodeSet.contains ( checkNotNull ( findNode ( p.getTarget () ) ) ) );
				return true;
			} );
			if ( i >= 1 )
			{
				// Ids must strictly ascend, which also rules out duplicate ids.
				check ( nodeList.get ( i - 1 ).getTarget ().compareTo ( node1.getTarget () ) < 0 );
			}
		}

		for ( int i = 0, s = nodesByIndex.size (); i < s; ++i )
		{
			final int id = nodesByIndex.get ( i ).getIndex ();
			// Topo indexes must strictly ascend; last starts at -1, so index 0 passes.
			check ( id > last );
			last = id;
		}

		check ( nodeSet.containsAll ( unsortedNodes ) );
	}

	/**
	 * Record the modification time and length of the given File.
	 */
	private void recordFileStamp ( final Path destination )
	{
		lastFileStamp = FileAttributes.modifiedTime ( destination );
		lastFileSize = FileAttributes.size ( destination );
	}

	@Nullable
	private Path findCacheFile ()
	{
		// The current file name is preferred, and "nodes" is only a fallback.
		final Path result = directory.resolve ( "nodes2" );
		if ( Files.isRegularFile ( result ) )
		{
			return result;
		}

		// Fallback, if nodes2 does not exist yet, but nodes.
		final Path legacy = directory.resolve ( "nodes" );
		if ( Files.isRegularFile ( legacy ) )
		{
			return legacy;
		}
		return null;
	}

	@SneakyThrows
	private static CacheContents readCacheData ( final ChannelReader r )
	{
		final int mainNodeCount = r.readInt ();

		final SortedNodeList nodes;
		nodes = newNodeList ( Math.max ( mainNodeCount, 1000 ) );

		// Preliminary link array.
		final int[] firstParents = new int[mainNodeCount];
		// -1 marks "no parent" for every slot that a node's parent count leaves unfilled.
		Arrays.fill ( firstParents, -1 );
		final int[] secondParents = new int[mainNodeCount];
		Arrays.fill ( secondParents, -1 );
		final BitSet multiParentIds = new BitSet ( mainNodeCount );
		final Map<Integer, int[]> multiParents = new HashMap<> ();

		// Read nodes
		for ( int i = 0; i < mainNodeCount; ++i )
		{
			// The id is read as five ints, the 20 raw bytes that writeCache wrote for each id.
			final Sha id = ShaUtil.create ( r.readInt (), r.readInt (), r.readInt (), r.readInt (), r.readInt () );
			if ( id.equals ( ObjectId.zeroId () ) )
			{
				throw new IOException ( "Invalid object ID '" + id + "'" );
			}

			// Each id must be greater than the one before, so the appended list is already sorted
			// and needs no sort.
			if ( i > 0 && objectIdComparator.compareIds ( nodes.get ( i - 1 ).getTarget (), id ) >= 0 )
			{
				throw new IOException ( "Invalid sort order at '" + id + "'" );
			}

			// -1 means there is no topo index, and anything lower is rejected.
			final int topoIndex = r.readInt ();
			if ( topoIndex < -1 )
			{
				throw new IOException ( "Invalid topoIndex " + topoIndex + " for " + id );
			}

			final int numParents = r.readByte ();
			if ( numParents < 0 )
			{
				throw new IOException ( "Invalid parent count '" + numParents + "' for " + id );
			}
			else if ( topoIndex == -1 && numParents > 0 )
			{
				throw new IOException ( "Invalid parent count '" + numParents + "' for missing node " + id );
			}

			int[] parentBuffer = null;
			for ( int k = 0; k < numParents; ++k )
			{
				// The first two parents go to the flat arrays, and the third and later go to one
				// array of numParents - 2 entries per node. For example, four parents fill
				// firstParents, secondParents and a 2-entry array.
				if ( k == 0 )
				{
					firstParents[i] = r.readInt ();
				}
				else if ( k == 1 )
				{
					secondParents[i] = r.readInt ();
				}
				else
				{
					if ( parentBuffer == null )
					{
						multiParentIds.set ( i );
						parentBuffer = new int[numParents - 2];
						multiParents.put ( i, parentBuffer );
					}
					parentBuffer[k - 2] = r.readInt ();
				}
			}

			// Parents are linked after all nodes have been read.
			nodes.append ( CommitParents.create ( id, topoIndex, topoIndex == -1 ) );
		}

		return new CacheContents ( nodes, firstParents, secondParents, multiParentIds, multiParents );
	}

	@NotNull
	private static SortedNodeList newNodeList ( final int initialCapacity )
	{
		// Orders nodes by target id in natural order.
		return new SortedNodeList ( initialCapacity, false, CommitParents::getTarget, Comparator.naturalOrder () );
	}

	@NotNull
	private static IndexedNodeList newIndexMap ( final int initialCapacity )
	{
		// Orders nodes by topo index.
		return new IndexedNodeList ( initialCapacity, true, false, CommitParents::getIndex );
	}
}
