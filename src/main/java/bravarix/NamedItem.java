package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A labelled way to apply a row item of the completion popup, shown as a column that describes the item. The checked
 * one is applied on Enter.
 */
public abstract class NamedItem extends ColumnLabelProvider<Object>
{
	protected NamedItem(@NotNull String label)
	{
		super(label);
	}

	public boolean isChecked()
	{
		// Unchecked by default. Override to make this item the one applied on Enter.
		return false;
	}

	protected abstract void apply(@NotNull Object item, @NotNull ApplyContext ctx);

	protected abstract String describe(@NotNull Object item);

	@Override
	public String getText(@NotNull Object item)
	{
		return describe(item);
	}
}
