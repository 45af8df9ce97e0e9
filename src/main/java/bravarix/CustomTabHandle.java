/*
 * Ties a CustomTabItem to its page so callers can retitle or remove the tab.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * {@link TabItemHandle} for {@link CustomTabFolder}.
 */
class CustomTabHandle implements TabItemHandle
{
	final CustomTabItem item;
	final Composite page;
	final CustomTabFolder folder;

	CustomTabHandle(CustomTabFolder folder, CustomTabItem item, Composite page)
	{
		this.folder = folder;
		this.item = item;
		this.page = page;
	}

	@Override public void setTitle(@NotNull String title)
	{
		item.setText(title);
	}

	@Override public Composite getPage()
	{
		return page;
	}

	@Override public void dispose()
	{
		// Removes the tab and hides the page but does not dispose the page.
		item.dispose();
	}
}
