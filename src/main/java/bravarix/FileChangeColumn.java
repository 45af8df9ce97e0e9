package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * How a file changed, in the words of the change kind texts.
 */
public final class FileChangeColumn extends ColumnLabelProvider<FileRef> {
	private final ChangeKindTexts texts;

	public FileChangeColumn(@NotNull ChangeKindTexts texts) {
		super("Change");
		this.texts = texts;
	}

	@Override
	public String getText(@NotNull FileRef item) {
		// The words come from the change kind texts, not from the enum names.
		return texts.getText(item.getChangeType());
	}
}
