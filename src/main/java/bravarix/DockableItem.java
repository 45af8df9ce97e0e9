package bravarix;

import org.eclipse.swt.widgets.Control;

/**
 * A tab of a {@link DockTabItem} showing one dock item's control.
 */
public interface DockableItem {
    /**
     * The control shown on the tab's page.
     */
    Control getControl();

    /**
     * @return what names the tab in messages: its title
     */
    String getId();

    void setTitle(String title);
}
