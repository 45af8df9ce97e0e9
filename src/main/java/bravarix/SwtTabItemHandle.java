/*
 * Lets callers retitle or remove a native TabItem while keeping a reference to the page it shows.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;

/**
 * {@link TabItemHandle} for {@link SwtTabFolder}
 */
class SwtTabItemHandle implements TabItemHandle
{
	final TabItem item;
	final Composite page;
	final SwtTabFolder folder;

	SwtTabItemHandle(SwtTabFolder folder, TabItem item, Composite page)
	{
		this.folder = folder;
		this.item = item;
		this.page = page;
	}

	@Override
	public void setTitle(@NotNull String title)
	{
		// The title is set verbatim; callers such as TabPlaceholder translate it first.
		this.item.setText(title);
	}

	@Override
	public Composite getPage()
	{
		return page;
	}

	@Override
	public void dispose()
	{
		item.dispose();
	}
}
