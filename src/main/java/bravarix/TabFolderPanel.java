package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A {@link TabFolderWrapper} under the names the blame view's panels use.
 */
public final class TabFolderPanel
{
	private final TabFolderWrapper folder;

	private TabFolderPanel(TabFolderWrapper folder)
	{
		this.folder = folder;
	}

	@NotNull public static TabFolderPanel create(@NotNull Composite parent)
	{
		return new TabFolderPanel(TabFolderWrapper.create(parent));
	}

	public void addSelectionListener(ChangeListener listener)
	{
		// Listeners are added to the wrapper; nothing is kept here.
		folder.addChangeListener(listener);
	}

	public int getSelectionIndex()
	{
		return folder.getSelectedIndex();
	}

	/**
	 * Adds a page with the given title.
	 */
	@NotNull public Tab addTab(@NotNull String title)
	{
		// Creates the page and adds its tab in one step.
		return folder.addPageHandle(title);
	}

	/**
	 * Creates a page that {@link #showPage} adds later.
	 */
	@NotNull public Composite createPage()
	{
		// Build the page's controls first, then pass the page to showPage.
		return folder.createPage();
	}

	/**
	 * Adds a page made by {@link #createPage}.
	 */
	@NotNull public Tab showPage(@NotNull Composite page)
	{
		// Only for pages made by createPage of this same panel.
		return folder.addExistingPage(page);
	}

	@NotNull public Control getControl()
	{
		return folder.getControl();
	}

	public boolean isDisposed()
	{
		return folder.isDisposed();
	}
}
