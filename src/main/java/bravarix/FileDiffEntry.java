/*
 * Makes single-file add and delete DiffEntry values for JGit's rename detector: a private
 * constructor writes DiffEntry's inherited fields, and two factories fill them in.
 */
package bravarix;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

/**
 * The addition and deletion entries JGit's rename detector takes; JGit's own factories are
 * package-private.
 */
final class FileDiffEntry extends DiffEntry {
	private static final AbbreviatedObjectId ZERO = AbbreviatedObjectId.fromObjectId(ObjectId.zeroId());

	private FileDiffEntry(ChangeType type, String oldPath, AbbreviatedObjectId oldId, FileMode oldMode, String newPath, AbbreviatedObjectId newId, FileMode newMode) {
		changeType = type;
		this.oldPath = oldPath;
		this.oldId = oldId;
		this.oldMode = oldMode;
		this.newPath = newPath;
		this.newId = newId;
		this.newMode = newMode;
	}

	static DiffEntry add(String path, AnyObjectId id) {
		// The old side is DEV_NULL with a missing mode; the new side gets the path, the id
		// abbreviated from the full one, and a regular-file mode whatever the file's real mode.
		return new FileDiffEntry(ChangeType.ADD, DEV_NULL, ZERO, FileMode.MISSING, path, AbbreviatedObjectId.fromObjectId(id), FileMode.REGULAR_FILE);
	}

	static DiffEntry delete(String path, AnyObjectId id) {
		// This mirrors add: the deleted path and its id sit on the old side, and DEV_NULL on the
		// new.
		return new FileDiffEntry(ChangeType.DELETE, path, AbbreviatedObjectId.fromObjectId(id), FileMode.REGULAR_FILE, DEV_NULL, ZERO, FileMode.MISSING);
	}
}
