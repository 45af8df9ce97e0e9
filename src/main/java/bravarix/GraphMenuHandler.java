/*
 * Context-menu provider for the commit graph. It offers link actions for a link under the pointer
 * and falls back to the graph's earlier menu provider everywhere else. create wires a
 * GraphMouseListener for clicks and hover and installs this handler on the graph. findLinkAt is
 * the shared lookup both classes use to turn a control position into a link id.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import bravarix.CustomListControl.RowHit;

public class GraphMenuHandler implements MenuProvider
{
	private final CommitGraphPanel graph;

	private final MenuContext menuContext;
    private final LinkOpener linkOpener;

	private final LinkProvider linkProvider;

	/**
	 * Set by create right after construction, and used by all three fallback paths in fillMenu.
	 */
	private MenuProvider fallbackMenuProvider;

	public static GraphMenuHandler create(
		@NotNull CommitGraphPanel graph,
		@NotNull LinkOpener linkOpener,
		@NotNull MenuContext menuContext,
		@NotNull HoverCursorFactory hoverFactory,
		@NotNull ItemClickHandler itemClickHandler,
		LinkProvider linkProvider)
	{
        HoverIndicator hoverIndicator = hoverFactory.create(SWT.CURSOR_HAND, 100);
		Control control = graph.getControl();

		GraphMouseListener listener = new GraphMouseListener(menuContext, graph, itemClickHandler, linkProvider, hoverIndicator, linkOpener, control);
		graph.addListener(SWT.MenuDetect, listener);
		graph.addListener(SWT.MouseDown, listener);
		graph.addListener(SWT.MouseExit, listener);
		graph.addListener(SWT.MouseMove, listener);
		graph.addListener(SWT.MouseUp, listener);

		GraphMenuHandler menuHandler = new GraphMenuHandler(graph, menuContext, linkOpener, linkProvider);
		// Must be read before setMenuProvider below, or the fallback would be this handler and
		// fillMenu would call itself.
		menuHandler.fallbackMenuProvider = graph.getMenuProvider();
		graph.setMenuProvider(menuHandler);

		return menuHandler;
	}

    private GraphMenuHandler(
    	CommitGraphPanel graph,
    	MenuContext menuContext,
        LinkOpener linkOpener,
        LinkProvider linkProvider)
    {
    	this.graph = graph;
    	this.menuContext = menuContext;
        this.linkOpener = linkOpener;
    	this.linkProvider = linkProvider;
    }

    /**
	 * Fills the menu with the entries for the link at the given location.
	 */
	@Override
	public void fillMenu(@NotNull Menu menu, @Nullable Point showLocation)
	{
		Control control = graph.getControl();

		if ( showLocation == null )
		{
			// fallbackMenuProvider is the graph's menu provider from before create.
			fallbackMenuProvider.fillMenu(menu, showLocation);
			return;
		}

		RowHit item = graph.getItemAt(showLocation.x, showLocation.y);
		if ( item == null )
		{
			fallbackMenuProvider.fillMenu(menu, showLocation);
			return;
		}

		GraphItem rowEntry = (GraphItem) item.getItem();
		// Unlike the mouse listener's lookups, this one passes ItemClickHandler.noOp() as the
		// click handler.
		Object link = linkProvider.getLinkId(rowEntry, showLocation.x, showLocation.y, menuContext, graph, ItemClickHandler.noOp(), item.getIndex());
		// Only String link ids get a link menu. Null and other results fall back to the previous
		// provider.
		if ( !(link instanceof String) )
		{
			fallbackMenuProvider.fillMenu(menu, showLocation);
			return;
		}
		MenuBuilder context = new MenuBuilder(false, menu);
        linkOpener.fillMenu((String) link, null, context, control);
	}

	@Override
	public void onMenuHidden(@NotNull Menu menu)
	{
	    // nothing to do
	}

	/**
	 * Should return the link target (or null).
	 */
	static @Nullable Object findLinkAt(
	    int x,
        int y,
        MenuContext menuContext,
        @NotNull CommitGraphPanel graph,
        @NotNull ItemClickHandler clickHandler,
        @NotNull LinkProvider linkProvider)
	{
		// x and y are control coordinates, and getItemAt removes the left inset before it finds
		// the row.
		RowHit item = graph.getItemAt(x, y);
		if ( item == null )
		{
			return null;
		}

		GraphItem rowEntry = (GraphItem) item.getItem();

		// The row position from the hit is passed as the sub-item index.
		return linkProvider.getLinkId(rowEntry, x, y, menuContext, graph, clickHandler, item.getIndex());
	}

}
