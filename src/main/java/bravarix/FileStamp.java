package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A record of file information.
 */
final class FileStamp
{
	/**
	 * Test two stamps for same size and modification time.
	 */
	public static boolean sameStamp ( @NotNull final FileStamp a, @NotNull final FileStamp b )
	{
		// Equal size and time count as unchanged, even if the content differs.
		return a.size == b.size && a.modified == b.modified;
	}

	private final long size;

	private final long modified;

	/**
	 * The ids found in this reflog file, or null if not read yet.
	 */
	Set<Sha> rootIds;

	public FileStamp ( final long size, final long modified )
	{
		this.size = size;
		this.modified = modified;
	}

}
