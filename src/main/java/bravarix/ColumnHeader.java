package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The header of a table column: its text and whether the user may move the column.
 */
public final class ColumnHeader {
	final String text;
	final boolean moveable;

	public ColumnHeader(@NotNull String text, boolean moveable) {
		this.text = text;
		this.moveable = moveable;
	}
}
