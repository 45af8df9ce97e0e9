package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TabEventListener implements Listener
{
	final StyledTabFolder tabFolder;

	TabEventListener(StyledTabFolder tabFolder)
	{
		this.tabFolder = tabFolder;
	}

	@Override
	public void handleEvent(Event event)
	{
		if (event.type == SWT.Paint)
			tabFolder.paint(event);
		else if (event.type == SWT.MouseDown)
		{
			// Only a plain left click selects, not while another button is held.
			if (event.button == 1 && (event.stateMask & SWT.BUTTON_MASK) == 0)
			{
				// Select the tab that was clicked
				for (CustomTabItem item : tabFolder.tabList)
				{
					if (item.contains(event.x, event.y))
					{
						tabFolder.select(item, true);
						return;
					}
				}
			}
		}
		else if (event.type == SWT.MouseMove)
		{
			// Highlight the unselected tab under the mouse
			CustomTabItem item = null;
			for (CustomTabItem candidate : tabFolder.tabList)
			{
				// The selected tab is never highlighted.
				if (candidate != tabFolder.selectedTab && candidate.contains(event.x, event.y))
				{
					item = candidate;
					break;
				}
			}
			tabFolder.setHoveredTab(item);
			return;
		}
		else if (event.type == SWT.MouseExit)
			tabFolder.setHoveredTab(null);
		else if (event.type == SWT.MouseWheel)
		{
			// scroll up/down between tabs
			int index = tabFolder.getSelectionIndex();
			if (index < 0)
				return;

			// Scrolling down (negative count) moves to the next tab; at either end nothing happens
			// and there is no wrap-around.
			if (event.count < 0)
			{
				// next tab
				index++;
				if (index == tabFolder.tabList.size())
					return;
			}
			else
			{
				// previous tab
				if (--index < 0)
					return;
			}

			tabFolder.setSelection(index, true);
		}
		else if (event.type == SWT.FocusIn || event.type == SWT.FocusOut)
		{
			// Repaint the selected tab so that its focus state is updated.
			if (tabFolder.selectedTab != null)
			{
				final Rectangle bounds = tabFolder.selectedTab.getBounds();
				// Only the selected header draws a focus rectangle, so only its area is repainted.
				tabFolder.redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
			}
		}
		else if (event.type == SWT.Traverse)
		{
			// Arrow and page keys switch between the tabs
			event.doit = true;

			int index = tabFolder.getSelectionIndex();
			if (index < 0)
				return;

			if (event.detail == SWT.TRAVERSE_PAGE_PREVIOUS || event.detail == SWT.TRAVERSE_ARROW_PREVIOUS)
			{
				if (index > 0)
					tabFolder.setSelection(index-1, event.detail == SWT.TRAVERSE_PAGE_PREVIOUS);
				event.doit = false;
			}
			else if (event.detail == SWT.TRAVERSE_PAGE_NEXT|| event.detail == SWT.TRAVERSE_ARROW_NEXT)
			{
				if (index < tabFolder.tabList.size()-1)
					tabFolder.setSelection(index+1, event.detail == SWT.TRAVERSE_PAGE_NEXT);
				event.doit = false;
			}
		}
		else if (event.type == SWT.Dispose)
		{
			// Tabs removed while the folder is disposed no longer notify listeners.
			tabFolder.disposing = true;
		}
	}
}
