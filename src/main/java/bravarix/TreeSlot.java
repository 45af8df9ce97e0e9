package bravarix;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;

/**
 * The id and mode of each level of a path in one commit's tree: level i is the entry named by the
 * path's segment i. A missing level holds the ObjectId.zeroId() instance and FileMode.MISSING.
 * Levels are read on first use and kept in the path entry's arrays.
 */
class TreeSlot {
	final ObjectId[] ids;
	final FileMode[] modes;
	private final String[] path;
	private final ObjectReader reader;
	private final RevTree tree;

	TreeSlot(PathEntry entry, ObjectReader reader, RevTree tree) {
		if (entry.objectIds == null) {
			// Created once per entry, one slot per path segment, and reused by every later slot
			// object of that entry.
			entry.objectIds = new ObjectId[entry.path.length];
			entry.fileModes = new FileMode[entry.path.length];
		}
		this.ids = entry.objectIds;
		this.modes = entry.fileModes;
		this.path = entry.path;
		this.reader = reader;
		this.tree = tree;
	}

	ObjectId getId(int level) {
		load(level);
		return ids[level];
	}

	FileMode getMode(int level) {
		load(level);
		return modes[level];
	}

	String name(CanonicalTreeParser parser) {
		return CommitHistoryWalker.entryName(parser);
	}

	@SneakyThrows
	private void load(int level) {
		// Null means not read yet; a missing level holds zeroId, so each level is looked up at
		// most once.
		if (ids[level] != null) {
			return;
		}
		// Level 0 is looked up in the commit's root tree; deeper levels first load the level
		// above, recursively.
		ObjectId parent = level == 0 ? tree : getId(level - 1);
		ObjectId id = ObjectId.zeroId();
		FileMode mode = FileMode.MISSING;
		// Identity check against the zeroId instance this method stores. Only a tree is searched,
		// so a path running through a file stays missing below it.
		if (parent != ObjectId.zeroId() && (level == 0 || modes[level - 1] == FileMode.TREE)) {
			CanonicalTreeParser parser = new CanonicalTreeParser(null, reader, parent);
			for (; !parser.eof(); parser.next()) {
				if (path[level].equals(name(parser))) {
					id = parser.getEntryObjectId();
					mode = parser.getEntryFileMode();
					break;
				}
			}
		}
		// The mode is stored first because a non-null id marks the level as loaded.
		modes[level] = mode;
		ids[level] = id;
	}
}
