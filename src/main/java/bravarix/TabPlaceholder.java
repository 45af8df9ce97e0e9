package bravarix;

import org.eclipse.swt.widgets.Control;

/**
 * The tab a {@link DockTabItem} shows for one dock item: the page of its tab folder that holds the item's control.
 */
class TabPlaceholder implements DockableItem
{
	final TabItemHandle handle;
	final Control control;
	final boolean closeable;
	private String title;

	TabPlaceholder(TabItemHandle handle, Control control, boolean closeable, String title)
	{
		this.handle = handle;
		this.control = control;
		this.closeable = closeable;
		this.title = title;
	}

	@Override public Control getControl()
	{
		return control;
	}

	@Override public String getId()
	{
		return title;
	}

	@Override public void setTitle(String title)
	{
		this.title = title;
		handle.setTitle(Translator.translate(title, ElementKind.tab, handle.getPage()));
	}
}
