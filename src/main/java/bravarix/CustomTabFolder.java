/*
 * Adapts a StyledTabFolder to the TabFolderWrapper API. Pages are panels parented to the folder
 * with a scaled margin layout, and tabs are appended through the folder's addTab, which selects
 * the first tab and hides every later page. Handle-returning methods pass the title through
 * untranslated, unlike addPage.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Wrapper of {@link StyledTabFolder}.
 */
final class CustomTabFolder extends TabFolderWrapper
{
	private final StyledTabFolder folder;

	CustomTabFolder(@NotNull Composite parent)
	{
		folder = new StyledTabFolder(parent);
	}

	@NotNull @Override public Control getControl()
	{
		return folder;
	}

	@Override @NotNull
	public Composite addPage(String text)
	{
		final Composite page = createPage();
		folder.addTab(Translator.translate(text, ElementKind.tab, folder), page);
		return page;
	}

	@Override public TabItemHandle addExistingPage(Composite page)
	{
		// With an empty title the tab shows only its two padding spaces.
		return addTabHandle("", page);
	}

	@Override @NotNull public TabItemHandle addPageHandle(@NotNull String text)
	{
		return addTabHandle(text, createPage());
	}

	@Override @NotNull public Composite createPage()
	{
		final Composite composite = PanelFactory.createPanel(folder);
		// Margin is 6 times the scale reported for the new panel.
		composite.setLayout(new MarginLayout(6*DisplayUtil.getScale(composite)));
		return composite;
	}

	@Override public int getSelectedIndex()
	{
		return folder.getSelectionIndex();
	}

	@Override public void setSelectedIndex(int index)
	{
		// False keeps keyboard focus where it is on programmatic selection.
		folder.setSelection(index, false);
	}

	@Override public void addChangeListener(ChangeListener listener)
	{
		// The lambda parameter shadows the field; listeners receive this wrapper, as with
		// SwtTabFolder.
		folder.addChangeListener(folder -> listener.notifyChanged(this));
	}

	@NotNull private TabItemHandle addTabHandle(String text, Composite content)
	{
		final CustomTabItem item = folder.addTab(text, content);
		return new CustomTabHandle(this, item, content);
	}
}
