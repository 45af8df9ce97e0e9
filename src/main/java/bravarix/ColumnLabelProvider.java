package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of an {@link ItemTable}: its header and the text of each row item; null shows an empty cell.
 */
public abstract class ColumnLabelProvider<T>
{
	private final String headerText;

	protected ColumnLabelProvider(@NotNull String headerText)
	{
		this.headerText = headerText;
	}

	@NotNull
	public String getHeaderText()
	{
		return headerText;
	}

	@Nullable
	public abstract String getText(@NotNull T item);
}
