/*
 * Looks up named theme colors for one display by passing each key to ControlThemes;
 * AbstractGraphColorScheme resolves its graph keys through it once, at construction.
 */
package bravarix;

import com.miratra.q.gui.theme.ControlThemes;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class ThemeColorLookup {
	private final Display display;

	public ThemeColorLookup(final Display display) {
		this.display = display;
	}

	public @NotNull Color getThemeColor(final @NotNull String key) {
		return ControlThemes.getColor(key, display);
	}
	
}
