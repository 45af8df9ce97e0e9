package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Pop-up menu helpers.
 */
public final class MenuSupport {
	private MenuSupport() {
	}

	/**
	 * Makes a pop-up menu that was built for one showing dispose itself once it is hidden.
	 */
	public static void prepare(@NotNull Menu menu) {
		// Disposal is deferred, so the menu is not disposed while its own Hide event is still
		// being handled.
		menu.addListener(SWT.Hide, e -> menu.getDisplay().asyncExec(menu::dispose));
	}
}
