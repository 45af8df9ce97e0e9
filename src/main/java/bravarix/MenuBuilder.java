package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Collects the entries of a menu; built on a menu or a shell, it adds each entry as a menu item. */
public class MenuBuilder {

    private final List<ActionContext> actions = new ArrayList<>();
    private final boolean hideDisabled;
    @Nullable
    private final Shell shell;
    @Nullable
    private Menu menu;

    /**
     * With neither menu nor shell, entries are only collected and no menu items are ever made.
     */
    public MenuBuilder() {
        this(false, (Menu) null);
    }

    /** Adds to the given menu; disabled entries are left out when hideDisabled is set. */
    public MenuBuilder(final boolean hideDisabled, @Nullable final Menu menu) {
        this.hideDisabled = hideDisabled;
        this.menu = menu;
        this.shell = null;
    }

    /** Adds to a pop-up menu of the shell, made when the first entry is added. */
    public MenuBuilder(final boolean hideDisabled, @NotNull final Shell shell) {
        this.hideDisabled = hideDisabled;
        this.shell = shell;
    }

    public void addAction(@NotNull final ActionContext action) {
        // Recorded before the hide check, so hidden entries are collected too.
        actions.add(action);
        // Read once, so the same value decides both hiding and the item's enabled state.
        final boolean enabled = action.isEnabled();
        if (hideDisabled && !enabled) {
            return;
        }
        // Made lazily, so a shell-based builder with only hidden entries never creates a menu.
        if (menu == null && shell != null) {
            menu = new Menu(shell, SWT.POP_UP);
        }
        if (menu != null) {
            final MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(action.getText());
            item.setEnabled(enabled);
            item.addListener(SWT.Selection, e -> action.run());
        }
    }

    /** The menu the entries went to; null when built on a shell and nothing was added. */
    @Nullable
    public Menu getMenu() {
        return menu;
    }
}
