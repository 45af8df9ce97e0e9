/*
 * Answers what kind of entry a path is at a tree reference (file, directory, submodule) and loads
 * file bytes at a commit. Both work through GitRepo's tree-entry lookups. Failed lookups give null
 * kinds, while missing content raises a user-facing error.
 */
package bravarix;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileKindLookup {
	public static final Logger log = LoggerFactory.getLogger("bravarix.operation.jgit");

	/**
	 * A null read means the path is absent at that commit. It becomes a UserException naming the
	 * path and the commit id.
	 */
	@NotNull
	public static byte[] loadFileContent(
			@NotNull TreePath path,
			@NotNull RevCommit commit,
			@NotNull GitRepo git) throws UserException {
		final byte[] content = GitRepo.readEntryBytes(path, commit, git);
		if (content == null) {
			throw new UserException("Repository doesn't contain file " + path + " at '" + ShaUtil.fromObjectId(commit).getName() + "'");
		}
		return content;
	}

	private final GitRepo source;

	public FileKindLookup(@NotNull GitRepo source) {
		this.source = source;
	}

	@Nullable
	public FileModeType getFileKind(@NotNull TreePath path, @NotNull TreeRef treeRef) {
		try {
			final GitObjectId id = source.resolveTreeRef(treeRef);
			if (id == null) {
				return null;
			}
			if (path.isRoot()) {
				return FileModeType.DIRECTORY;
			}
			final TreeWalk walk = GitRepo.findEntry(path, id, source);
			if (walk == null || walk.getObjectId(0) == null) {
				return null;
			}
			return kindOf(walk.getFileMode(0));
		} catch (UserException e) {
			return null;
		}
	}

	@Nullable
	private static FileModeType kindOf(FileMode f) {
		if (f == FileMode.REGULAR_FILE || f == FileMode.EXECUTABLE_FILE || f == FileMode.SYMLINK) {
			return FileModeType.FILE;
		} else if (f == FileMode.GITLINK) {
			return FileModeType.SUBMODULE;
		} else if (f == FileMode.TREE) {
			return FileModeType.DIRECTORY;
		} else {
			return null;
		}
	}
}
