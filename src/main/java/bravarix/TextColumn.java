package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table column: its header and the text it shows for each row item, a column of an {@link ItemTable}.
 */
abstract class TextColumn extends ColumnLabelProvider<Object> {
	TextColumn(@NotNull String name) {
		super(name);
	}

	@Nullable
	public abstract String format(@NotNull Object value);

	@Override
	@Nullable
	public String getText(@NotNull Object item) {
		// The row item itself is passed on; each subclass picks what format shows.
		return format(item);
	}
}
