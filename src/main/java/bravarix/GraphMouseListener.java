/*
 * Mouse listener for the commit graph. Hover over a link activates a hand-cursor indicator, a
 * left-button click opens a link or reports an item click, and a mouse-triggered menu request over
 * a link shows a link menu. Every action first resolves the link under the pointer through
 * GraphMenuHandler.findLinkAt. The pressed flag pairs each left-button MouseUp with a MouseDown
 * seen here.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

class GraphMouseListener implements Listener
{
    final MenuContext menuContext;
    final CommitGraphPanel graph;
    final ItemClickHandler clickHandler;
    final LinkProvider linkProvider;
    final HoverIndicator hoverState;
    final LinkOpener linkOpener;
    final Control control;

    /**
     * True only between a left-button MouseDown and the next MouseUp.
     */
    private boolean pressed;

    GraphMouseListener(MenuContext menuContext, CommitGraphPanel graph, ItemClickHandler clickHandler, LinkProvider linkProvider, HoverIndicator hoverState, LinkOpener linkOpener, Control control)
    {
        this.menuContext = menuContext;
        this.graph = graph;
        this.clickHandler = clickHandler;
        this.linkProvider = linkProvider;
        this.hoverState = hoverState;
        this.linkOpener = linkOpener;
        this.control = control;
    }

    @Override
    public void handleEvent(Event e)
    {
        if (e.type == SWT.MouseMove) {
            // Runs a full link lookup on every move to decide the hover state.
            boolean isOverLink = GraphMenuHandler.findLinkAt(e.x, e.y, menuContext, graph, clickHandler, linkProvider) != null;
            if ( isOverLink ) {
                hoverState.setActive(true);
            }
            else {
                hoverState.setActive(false);
            }
            return;
        }

        if (e.type == SWT.MouseExit) {
            hoverState.setActive(false);
            return;
        }

        if (e.type == SWT.MouseDown) {
            if (e.button != 1) {
                // Any other button cancels a pending left press.
                pressed = false;
                return;
            }
            else {
                pressed = true;
            }
            return;
        }

        if (e.type == SWT.MouseUp) {
            // A release with no left press recorded here is ignored.
            if (!pressed) {
                return;
            }
            pressed = false;

            if (e.button != 1) {
                return;
            }

            Object link = GraphMenuHandler.findLinkAt(e.x, e.y, menuContext, graph, clickHandler, linkProvider);

            if (link instanceof ClickableGraphItem) {
                // MOD1 is SWT's primary modifier, Ctrl or Command depending on the platform.
                boolean controlPressed = (e.stateMask & SWT.MOD1) != 0;
                clickHandler.onItemClicked((GraphItem) link, controlPressed);
                e.doit = false;
            }
            if (link instanceof String) {
                linkOpener.open((String) link, null);
                e.doit = false;
            }

            return;
        }

        if (e.type == SWT.MenuDetect) {
            // Only mouse-triggered menu requests are handled. Keyboard ones fall through with doit
            // unchanged.
            if (e.detail == SWT.MENU_MOUSE) {
                // MenuDetect reports display coordinates. They are converted for the link lookup,
                // while the menu itself is placed at the original display point.
                Point mouse = graph.getControl().toControl(e.x, e.y);
                Object link = GraphMenuHandler.findLinkAt(mouse.x, mouse.y, menuContext, graph, clickHandler, linkProvider);

                if (link instanceof String) {
                    MenuBuilder context = new MenuBuilder(false, control.getShell());
                    linkOpener.fillMenu((String) link, null, context, control);
                    Menu menu = context.getMenu();
                    if (menu == null) {
                        // If the opener built no menu, doit is left untouched.
                        return;
                    }
                    MenuSupport.prepare(menu);

                    menu.setLocation(e.x, e.y);
                    menu.setVisible(true);
                    e.doit = false;
                }
                return;
            }
        }
    }
}
