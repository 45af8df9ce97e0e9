package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu provider whose entries are added through a {@link MenuBuilder} each time the menu shows.
 */
public abstract class MenuAction implements MenuProvider {

    protected abstract void populateMenu(@NotNull MenuBuilder menu);

    @Override
    public void fillMenu(@NotNull Menu menu, @Nullable Point showLocation) {
        // Each showing gets a fresh builder. The location is ignored, and disabled entries are
        // shown rather than hidden.
        populateMenu(new MenuBuilder(false, menu));
    }

    @Override
    public void onMenuHidden(@NotNull Menu menu) {
        // the items are made anew on each showing
    }
}
