package bravarix;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.Nullable;

/**
 * The kind of a tree entry; symlinks count as files.
 */
public enum FileModeType {
	FILE, DIRECTORY, SUBMODULE;

	@Nullable
	public static FileModeType of(FileMode mode) {
		if (mode == FileMode.REGULAR_FILE || mode == FileMode.EXECUTABLE_FILE || mode == FileMode.SYMLINK) {
			return FILE;
		} else if (mode == FileMode.GITLINK) {
			return SUBMODULE;
		} else if (mode == FileMode.TREE) {
			return DIRECTORY;
		}
		// Any other mode, such as FileMode.MISSING for an absent side, gives null, so callers must
		// handle it.
		return null;
	}
}
