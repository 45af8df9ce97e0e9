package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Tab folder backed either by {@link StyledTabFolder} or by SWT's TabFolder.
 */
public abstract class TabFolderWrapper
{
	// Whether to use the own widget for painting tabs instead of SWT's TabFolder.
	private static final boolean useOwnTabs = Preferences.getBoolean("tab.useOwn", !Platform.prefersNativeTabs());

	@NotNull public abstract Control getControl();

	/**
	 * Creates page in a tab item.
	 */
	@NotNull public abstract Composite createPage();

	/**
	 * Adds a page with the given translated title.  If you require a handle, see
	 * {@link #addPageHandle(String)} instead.
	 */
	@NotNull public abstract Composite addPage(String text);

	/**
	 * Adds an existing page without a title.
	 */
	public abstract TabItemHandle addExistingPage(Composite page);

	/**
	 * Adds a page, which may be updated with further status later as needed.
	 */
	@NotNull public abstract TabItemHandle addPageHandle(@NotNull String text);

	public abstract int getSelectedIndex();

	/**
	 * Selects the page of the given index.
	 */
	public abstract void setSelectedIndex(int index);

	public abstract void addChangeListener(ChangeListener listener);

	/**
	 * Every folder uses the same implementation, chosen once by useOwnTabs.
	 */
	@NotNull public static TabFolderWrapper create(@NotNull Composite parent)
	{
		// Do we want to use our customized widget?
		return useOwnTabs
			? new CustomTabFolder(parent)
			: new SwtTabFolder(parent);
	}

	/**
	 * Determines if the underlying control is disposed.
	 */
	public final boolean isDisposed()
	{
		// True once the folder control has been disposed.
		return getControl().isDisposed();
	}
}
