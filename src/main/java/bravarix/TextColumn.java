package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table column: its header and the text it shows for each row item.
 */
abstract class TextColumn {
	private final String name;

	TextColumn(@NotNull String name) {
		this.name = name;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@Nullable
	public abstract String format(@NotNull Object value);
}
