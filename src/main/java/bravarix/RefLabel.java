package bravarix;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The label shown for a label row of a graph node.
 */
public class RefLabel implements ListItem {
	private final RefLabelNode node;
	private final String text;
	private final boolean head;

	public RefLabel(@NotNull RefLabelNode node, @NotNull String text, boolean head) {
		this.node = node;
		this.text = text;
		this.head = head;
	}

	public String getText() {
		return text;
	}

	@NotNull
	@Override
	public String displayName() {
		return text;
	}

	/**
	 * True for the label of the current branch.
	 */
	public boolean isHead() {
		return head;
	}

	/**
	 * The tag this label names, or null.
	 */
	@Nullable
	public NamedRef getTag() {
		NamedRef ref = getRef();
		// Only a HeadNode carries a ref, so labels of other nodes never name a tag.
		return ref != null && ref.getName().startsWith(Constants.R_TAGS) ? ref : null;
	}

	public boolean isRemote() {
		return node.remote;
	}

	/**
	 * A local branch; group labels count as local unless remote.
	 */
	public boolean isLocal() {
		NamedRef ref = getRef();
		// With a ref, only its refs/heads/ prefix decides and the node's remote flag is ignored;
		// without one, any label that is not remote counts as local.
		return ref != null ? ref.getName().startsWith(Constants.R_HEADS) : !node.remote;
	}

	@Nullable
	private NamedRef getRef() {
		// Every label node other than a HeadNode gives null here.
		return node instanceof HeadNode ? ((HeadNode) node).getRef() : null;
	}

	@Override
	public String toString() {
		return text;
	}
}
