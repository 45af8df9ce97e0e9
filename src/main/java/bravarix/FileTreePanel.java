/*
 * Builds an SWT tree from slash-separated paths: each path the filter accepts is split at its
 * slashes, and one item is made or reused per directory prefix. The last segment becomes a leaf
 * under the deepest directory, so paths sharing a prefix land under one item.
 */
package bravarix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

/**
 * The "File Tree" panel: the repository's files at HEAD that the filter accepts, under their directories.
 */
final class FileTreePanel implements Function<Composite, Control> {
	private final List<String> files;
	private final ChangeFilter filter;
	private final boolean expanded;

	/** @param expanded whether the directories show expanded */
	FileTreePanel(@NotNull List<String> files, @NotNull ChangeFilter filter, @NotNull ActionListener actions, boolean expanded) {
		this.files = files;
		this.filter = filter;
		this.expanded = expanded;
	}

	@Override
	public Control apply(Composite parent) {
		Tree tree = new Tree(parent, SWT.MULTI);
		// the directory items by their path
		Map<String, TreeItem> directories = new HashMap<>();
		for (String path : files) {
			if (!filter.test(path)) {
				continue;
			}
			TreeItem directory = null;
			int start = 0;
			// For "a/b/c.txt" the loop makes or reuses "a" (key "a"), then "b" (key "a/b"); start
			// ends at 4, so the leaf is "c.txt".
			for (int slash = path.indexOf('/'); slash >= 0; start = slash + 1, slash = path.indexOf('/', start)) {
				// The copy is what the lambda captures, since directory changes on each pass.
				TreeItem parentItem = directory;
				String name = path.substring(start, slash);
				directory = directories.computeIfAbsent(path.substring(0, slash),
						key -> parentItem == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parentItem, SWT.NONE));
				directory.setText(name);
			}
			// A path with no slash leaves directory null and becomes a top-level item.
			TreeItem file = directory == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(directory, SWT.NONE);
			file.setText(path.substring(start));
		}
		// Only directory items are expanded; a directory appears where its first file was met.
		if (expanded) {
			directories.values().forEach(item -> item.setExpanded(true));
		}
		return tree;
	}
}
