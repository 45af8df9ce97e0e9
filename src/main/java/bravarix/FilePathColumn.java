package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The path of a changed file.
 */
public final class FilePathColumn extends ColumnLabelProvider<FileRef> {
	public FilePathColumn() {
		super("Path");
	}

	@Override
	public String getText(@NotNull FileRef item) {
		// Shows the path at the commit, so a renamed file shows its new path.
		return item.getResource().getPath();
	}
}
