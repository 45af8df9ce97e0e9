package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A graph row that shows one ref label on its own.
 */
public final class LabelItem implements GraphItem {
	private final HeadNode label;

	public LabelItem(@NotNull HeadNode label) {
		this.label = label;
	}

	@NotNull
	public HeadNode getLabel() {
		return label;
	}

	@NotNull
	@Override
	public Object getItem() {
		// The same object getLabel returns.
		return label;
	}
}
