/*
 * Implements the TabFolderWrapper API over SWT's native TabFolder with tabs on top. Each page is a
 * margin-laid-out panel attached to a new TabItem, and handles wrap that item together with its
 * page. Titles from addPage and addPageHandle are translated, while addExistingPage leaves the
 * item untitled.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;

/**
 * Wrapper of TabFolder
 */
final class SwtTabFolder extends TabFolderWrapper
{
	private final TabFolder tabFolder;

	protected SwtTabFolder(Composite parent)
	{
		tabFolder = new TabFolder(parent, SWT.TOP);
	}

	@NotNull
	@Override public Control getControl()
	{
		return tabFolder;
	}

	/**
	 * Adds a page in a tab item.
	 */
	@NotNull @Override public Composite addPage(String text)
	{
		final Composite page = createPage();

		final TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(Translator.translate(text, ElementKind.tab, tabFolder));
		item.setControl(page);
		return page;
	}

	@Override public TabItemHandle addExistingPage(Composite page)
	{
		// SWT's TabItem.setControl rejects a control whose parent is not this folder, so the page
		// should come from createPage.
		final TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setControl(page);
		return createHandle(page, item);
	}

	@NotNull @Override public TabItemHandle addPageHandle(@NotNull String text)
	{
		final Composite page = createPage();

		final TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(Translator.translate(text, ElementKind.tab, tabFolder));
		item.setControl(page);
		return createHandle(page, item);
	}

	@NotNull @Override public Composite createPage()
	{
		final Composite page = PanelFactory.createPanel(tabFolder);
		page.setLayout(new MarginLayout(6* DisplayUtil.getScale(page)));
		return page;
	}

	@Override public int getSelectedIndex()
	{
		return tabFolder.getSelectionIndex();
	}

	@Override public void setSelectedIndex(int index)
	{
		tabFolder.setSelection(index);
	}

	@Override public void addChangeListener(ChangeListener listener)
	{
		// SWT fires Selection only when the user switches tabs, not on setSelection, so
		// setSelectedIndex does not notify these listeners.
		tabFolder.addListener(SWT.Selection, event -> listener.notifyChanged(this));
	}

	@NotNull private TabItemHandle createHandle(Composite page, TabItem item)
	{
		return new SwtTabItemHandle(this, item, page);
	}
}
