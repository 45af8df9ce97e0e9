package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column whose value of a row item is shown the way the storage's settings say: a date in its date format.
 */
abstract class StorageColumn extends TextColumn {
	private final Storage storage;

	StorageColumn(@NotNull String name, @NotNull Storage storage) {
		super(name);
		this.storage = storage;
	}

	@Nullable
	protected abstract Object getValue(@NotNull Object value);

	@Override
	@Nullable
	public String format(@NotNull Object value) {
		// Dates use the storage's date format, read on every call; other values use toString; null
		// stays null.
		final Object shown = getValue(value);
		if (shown instanceof Date) {
			return storage.getFormats().getDateFormat().format((Date) shown);
		}
		return shown != null ? shown.toString() : null;
	}
}
