package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The {@link ItemTable} table under the name the accelerator panel uses.
 */
public class TreeTable extends ItemTable
{
	/**
	 * Same selection mode and parent as ItemTable; nothing is added.
	 */
	public TreeTable(boolean multiSelection, @NotNull Composite parent)
	{
		super(multiSelection, parent);
	}
}
