package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills a pop-up menu when it is about to show.
 */
public interface MenuProvider {
	/**
	 * The location is in control coordinates, null when the menu was opened by the keyboard.
	 */
	void fillMenu(@NotNull Menu menu, @Nullable Point showLocation);

	/**
	 * Called after the menu is hidden. It may do nothing if items are rebuilt on each showing.
	 */
	void onMenuHidden(@NotNull Menu menu);
}
