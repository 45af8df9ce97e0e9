package bravarix;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;

/**
 * The levels of a path in a commit's tree, for TopoOrderHistoryWalker.
 */
class NodeState extends TreeSlot {
	NodeState(PathEntry entry, ObjectReader reader, CommitNode node) throws MissingObjectException {
		// Each level is read from the tree of the node's commit.
		super(entry, reader, node.getTree());
	}

	ObjectId objectId(int level) throws MissingObjectException {
		return getId(level);
	}

	FileMode fileMode(int level) throws MissingObjectException {
		return getMode(level);
	}

	/**
	 * Takes the child's levels from the given one on: equal at that level, the subtrees below are
	 * the same.
	 */
	void copyFrom(NodeState child, int level) {
		// Only this level and deeper ones are copied, and shallower ones keep their own values.
		// Level 2 of 4 copies entries 2 and 3.
		for (int i = level; i < ids.length; i++) {
			ids[i] = child.ids[i];
			modes[i] = child.modes[i];
		}
	}

	@Override
	String name(CanonicalTreeParser parser) {
		// Names are read the way TopoOrderHistoryWalker reads them, so both agree.
		return TopoOrderHistoryWalker.readName(parser);
	}
}
