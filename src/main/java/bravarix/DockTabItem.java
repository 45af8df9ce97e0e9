package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tab group of the dock: one tab per dock item, on the tab folder {@link TabFolderWrapper#create} gives. It sends
 * SWT.Selection when the user selects a tab, SWT.DefaultSelection on a double-click on the tabs and SWT.Close when
 * the user hides a tab by its context menu, each with the tab ({@link DockableItem}) as the event's data; mouse
 * events on the tabs reach its own mouse listeners.
 */
public final class DockTabItem extends Composite {
    /**
     * The folder's pages hold the tabs; mouse and menu events are taken from its control and
     * passed on from this composite.
     */
    private final TabFolderWrapper folder;
    /**
     * select and selectedTab use a tab's index here as its page index in the folder, so tabs are
     * only appended, in the order their pages are added.
     */
    private final List<TabPlaceholder> tabs = new ArrayList<>();
    private int minWidth;
    private boolean selected;
    @Nullable
    private Color selectionForeground;
    @Nullable
    private Color selectionBackground;

    public DockTabItem(@NotNull Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        folder = TabFolderWrapper.create(this);
        // Folder changes reach this widget's listeners as SWT.Selection only while a tab is
        // selected; notifyTab drops them otherwise.
        folder.addChangeListener(source -> notifyTab(SWT.Selection));
        Control tabsControl = folder.getControl();
        for (int type : new int[] {SWT.MouseDown, SWT.MouseUp, SWT.MouseMove, SWT.MouseDoubleClick}) {
            tabsControl.addListener(type, event -> {
                // A double-click is sent as DefaultSelection for the selected tab and not passed
                // on as a MouseDoubleClick event.
                if (type == SWT.MouseDoubleClick) {
                    notifyTab(SWT.DefaultSelection);
                    return;
                }
                // The event is re-sent from this composite, so only position, button and state
                // mask are copied over.
                Event mouse = new Event();
                mouse.x = event.x;
                mouse.y = event.y;
                mouse.button = event.button;
                mouse.stateMask = event.stateMask;
                notifyListeners(type, mouse);
            });
        }
        Menu menu = new Menu(tabsControl);
        MenuItem hide = new MenuItem(menu, SWT.PUSH);
        hide.addListener(SWT.Selection, event -> notifyTab(SWT.Close));
        // The text and state are set each time the menu opens, so they follow the tab selected
        // then; with no tab selected, or a tab that is not closeable, Hide is disabled.
        menu.addListener(SWT.Show, event -> {
            TabPlaceholder tab = selectedTab();
            hide.setText(tab != null ? "Hide " + tab.getId() : "Hide");
            hide.setEnabled(tab != null && tab.closeable);
        });
        tabsControl.setMenu(menu);
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point size = super.computeSize(wHint, hHint, changed);
        // With the default minWidth of 0 the computed width is kept.
        size.x = Math.max(size.x, minWidth);
        return size;
    }

    /**
     * Adds a tab for the control, a child of this tab group, and the optional aux control shown above it.
     *
     * @param closeable whether the user may close the tab
     * @param hideable  whether the item may be hidden
     */
    @NotNull
    public DockableItem createPlaceholder(@NotNull String title, @NotNull Control control, @Nullable Control aux, boolean closeable, boolean hideable) {
        TabItemHandle handle = folder.addPageHandle(title);
        Composite page = handle.getPage();
        page.setLayout(new FillLayout());
        // With an aux control the FillLayout gives way to a one-column grid: aux is added first
        // and sits at the top at its own height, and the control fills the rest.
        if (aux != null) {
            page.setLayout(new GridLayout());
            aux.setParent(page);
            aux.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        control.setParent(page);
        // The tab counts as closeable only when both flags are set; that flag alone enables Hide
        // in the menu.
        TabPlaceholder tab = new TabPlaceholder(handle, control, closeable && hideable, title);
        tabs.add(tab);
        return tab;
    }

    public void select(@NotNull DockableItem item) {
        // indexOf gives -1 for an item this group did not create.
        folder.setSelectedIndex(tabs.indexOf(item));
    }

    /**
     * @return the selected tab
     */
    @Nullable
    public DockableItem getItem() {
        return selectedTab();
    }

    @Nullable
    private TabPlaceholder selectedTab() {
        int index = folder.getSelectedIndex();
        // An index outside the tab list gives null.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    /**
     * Gives the tab group the look of the active one, in the selection colours, or the plain look.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        updateColors();
    }

    public void setSelectionForeground(@Nullable Color color) {
        selectionForeground = color;
        updateColors();
    }

    public void setSelectionBackground(@Nullable Color color) {
        selectionBackground = color;
        updateColors();
    }

    private void updateColors() {
        Control tabsControl = folder.getControl();
        // Null restores the control's default colours; unset selection colours also leave the
        // defaults while selected.
        tabsControl.setForeground(selected ? selectionForeground : null);
        tabsControl.setBackground(selected ? selectionBackground : null);
    }

    private void notifyTab(int type) {
        // Nothing is sent while no tab is selected.
        TabPlaceholder tab = selectedTab();
        if (tab != null) {
            Event event = new Event();
            event.data = tab;
            notifyListeners(type, event);
        }
    }
}
