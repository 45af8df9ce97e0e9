package bravarix;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path tracked at a commit: its path in the parent it is followed into (when it has one), its
 * blob id and mode.
 */
final class ChangeRecord {
	final TreePath path;
	@Nullable
	final TreePath counterpartPath;
	@Nullable
	final ObjectId blobId;
	@Nullable
	final FileMode mode;

	ChangeRecord(@NotNull TreePath path, @Nullable TreePath counterpartPath, @Nullable ObjectId blobId, @Nullable FileMode mode) {
		this.path = path;
		this.counterpartPath = counterpartPath;
		this.blobId = blobId;
		this.mode = mode;
	}
}
