/*
 * Builds a TreePanel over origin nodes, whose children come from getChildren and whose label is
 * the text the renderer writes into a fresh builder with a new RenderContext; the control then
 * gets the given minimum size.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the tree of origin nodes, each shown as the renderer describes it.
 */
public final class TreePanelFactory {
	private TreePanelFactory() {
	}

	@NotNull
	public static TreePanel create(@NotNull Composite parent, boolean border, @NotNull Point minimumSize, @NotNull OriginTextRenderer renderer) {
		// Both functions cast to OriginNode, so the root passed to setRoot and all its children
		// must be OriginNodes.
		final TreePanel panel = new TreePanel(parent, border, node -> ((OriginNode) node).getChildren(), node -> {
			final StyledTextBuilder text = new StyledTextBuilder();
			renderer.describeOrigin((OriginNode) node, new RenderContext(), text);
			return text.toString();
		});
		SizeHints.setMinimumSize(panel.getControl(), minimumSize);
		return panel;
	}
}
