package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * How a file changed, in the painter's words.
 */
public final class FileChangeColumn extends ColumnLabelProvider<FileRef> {
	private final CellPainter painter;

	public FileChangeColumn(@NotNull CellPainter painter) {
		super("Change");
		this.painter = painter;
	}

	@Override
	public String getText(@NotNull FileRef item) {
		return painter.getText(item.getChangeType());
	}
}
