package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A page of a {@link TabFolderPanel}: a {@link TabItemHandle} whose page is its composite.
 */
public interface Tab
{
	void setTitle(@NotNull String title);

	void dispose();

	/**
	 * The page's content area; the tab's controls go under it.
	 */
	Composite getComposite();
}
