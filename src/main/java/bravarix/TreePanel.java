/*
 * Builds an SWT tree from a root object: the children function supplies each node's children and
 * the text function its label, added depth first at once. Each node's item is recorded by identity
 * so setExpanded and select can find it later. setRoot rebuilds everything, and setRootsVisible
 * only takes effect at the next setRoot.
 */
package bravarix;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree of nodes under one root; the root itself shows only when roots are visible.
 */
public final class TreePanel {
	private final Tree tree;
	private final Function<Object, List<?>> children;
	private final Function<Object, String> text;
	/**
	 * Keyed by identity, so equal but distinct nodes get separate items; a node that appears twice
	 * keeps only the item added last.
	 */
	private final Map<Object, TreeItem> items = new IdentityHashMap<>();
	private boolean rootsVisible = true;

	TreePanel(@NotNull Composite parent, boolean border, @NotNull Function<Object, List<?>> children, @NotNull Function<Object, String> text) {
		tree = new Tree(parent, (border ? SWT.BORDER : 0) | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		this.children = children;
		this.text = text;
	}

	public void setRootsVisible(boolean visible) {
		rootsVisible = visible;
	}

	public void addSelectionListener(@NotNull Runnable listener) {
		tree.addListener(SWT.Selection, event -> listener.run());
	}

	@NotNull
	public Tree getControl() {
		return tree;
	}

	public boolean isDisposed() {
		return tree.isDisposed();
	}

	public void setRoot(@NotNull Object root) {
		tree.removeAll();
		// Cleared together with removeAll so a lookup never returns an item of the previous root.
		items.clear();
		if (rootsVisible) {
			add(new TreeItem(tree, SWT.NONE), root);
		} else {
			// With the root hidden, its children become top-level items and the root gets no entry
			// in items.
			for (Object child : children.apply(root)) {
				add(new TreeItem(tree, SWT.NONE), child);
			}
		}
	}

	private void add(TreeItem item, Object node) {
		item.setText(text.apply(node));
		item.setData(node);
		items.put(node, item);
		for (Object child : children.apply(node)) {
			add(new TreeItem(item, SWT.NONE), child);
		}
	}

	/** A node that isn't shown (the hidden root) is left alone. */
	public void setExpanded(@NotNull Object node, boolean expanded) {
		final TreeItem item = items.get(node);
		if (item != null) {
			item.setExpanded(expanded);
		}
	}

	public void select(@NotNull Object node) {
		final TreeItem item = items.get(node);
		if (item != null) {
			tree.setSelection(item);
		}
	}

	@Nullable
	public Object getSelectedItem() {
		final TreeItem[] selection = tree.getSelection();
		// The tree is SWT.SINGLE, so at most one item is selected; this returns its node, or null
		// when nothing is selected.
		return selection.length > 0 ? selection[0].getData() : null;
	}
}
