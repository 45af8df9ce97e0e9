package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Tab item handle as returned by {@link TabFolderWrapper#addPageHandle(String)}.
 */
public interface TabItemHandle extends Tab
{
	/**
	 * Both implementations show the title as given, without translating it.
	 */
	void setTitle(@NotNull String title);

	Composite getPage();

	/**
	 * Disposes the tab item and removes it from the tab folder.
	 */
	void dispose();

	@Override default Composite getComposite()
	{
		return getPage();
	}
}
