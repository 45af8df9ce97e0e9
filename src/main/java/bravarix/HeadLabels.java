/*
 * Turns head nodes into ref labels, putting the label for the ref HEAD names first.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class HeadLabels {
	private HeadLabels() {
	}

	/**
	 * One label per head node; the current branch's label comes first.
	 */
	public static Collection createLabels(List headNodes, HeadSource headSource) {
		List<RefLabel> labels = new ArrayList<>();
		for (Object node : headNodes) {
			HeadNode headNode = (HeadNode) node;
			boolean current = headNode.getRef().equals(headSource.getHead());
			RefLabel label = new RefLabel(headNode, headNode.text, current);
			// A current label is inserted at index 0 and others are appended; with several current
			// ones, the last met ends up first.
			labels.add(current ? 0 : labels.size(), label);
		}
		return labels;
	}
}
