package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label row for a ref that points at the node's commit itself.
 */
public class HeadNode extends RefLabelNode {
	private final NamedRef ref;

	/**
	 * The commit id, the flags, the style and the three decorations are for the painter, which is
	 * not part of the log graph's data yet.
	 */
	public HeadNode(@NotNull NamedRef ref, GitObjectId id, boolean head, String description, boolean shown, @Nullable LabelStyle style,
			Object icon, Object tooltip, Object link) {
		// Only the ref is kept; the label node gets the description and whether the ref is remote.
		super(description, ref.isRemote());
		this.ref = ref;
	}

	public NamedRef getRef() {
		return ref;
	}
}
