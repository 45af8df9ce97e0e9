package com.miratra.q.gui.theme;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The themes of each display and the theme data of each control: its style key, the name it is
 * themed under and the selection listener of a styled text. The theme set last answers first; a
 * colour it lacks comes from the one set before it.
 */
public final class ControlThemes
{
	/**
	 * Keys under which the data is stored with setData on the display or control.
	 */
	private static final String THEMES = "theme.themes";
	private static final String STYLE_KEY = "theme.styleKey";
	private static final String NAME = "theme.name";
	private static final String SELECTION_LISTENER = "theme.selectionListener";
	
	/**
	 * Returned when no theme is set, so callers need no null check; it has no colour for any id.
	 */
	private static final Theme NO_THEME = new Theme()
	{
		@Override
		public Color getColor(String id)
		{
			return null;
		}
		
		@Override
		public Color getColor(String id, @Nullable String styleKey, @Nullable Color inherited)
		{
			return null;
		}
	};
	
	private ControlThemes()
	{
	}
	
	/**
	 * Makes the theme the display's current one; null removes the current one.
	 */
	public static void setTheme(@NotNull Display display, @Nullable Theme theme)
	{
		final List<Theme> themes = themes(display);
		if (theme == null)
		{
			// Null with no theme set does nothing. Otherwise the theme set before the current one
			// becomes current again.
			if (!themes.isEmpty())
				themes.remove(0);
			return;
		}
		// A theme set again moves to the front instead of being listed twice.
		themes.remove(theme);
		themes.add(0, theme);
	}
	
	/**
	 * The display's current theme; without one, a theme that has no colours.
	 */
	@NotNull
	public static Theme getTheme(@NotNull Display display)
	{
		final List<Theme> themes = themes(display);
		return themes.isEmpty() ? NO_THEME : themes.get(0);
	}
	
	@Nullable
	public static Color getColor(@NotNull String key, @NotNull Display display)
	{
		// From front to back: the current theme first, then older ones for keys it lacks.
		for (Theme theme : themes(display))
		{
			final Color color = theme.getColor(key);
			if (color != null)
				return color;
		}
		return null;
	}
	
	/**
	 * Themes the control under the given name: its colours are the theme's "name.foreground" and
	 * "name.background".
	 */
	public static void register(@NotNull String name, @NotNull Control control)
	{
		// The name is stored first, so the styling below picks up its colours.
		control.setData(NAME, name);
		apply(getStyleKey(control), control);
	}
	
	@Nullable
	static String getName(@NotNull Control control)
	{
		return (String)control.getData(NAME);
	}
	
	/**
	 * Sets the control's style key and styles it again with the display's current theme.
	 */
	public static void apply(@Nullable String styleKey, @NotNull Control control)
	{
		// Null clears the style key.
		control.setData(STYLE_KEY, styleKey);
		final Theme theme = getTheme(control.getDisplay());
		// Only an AbstractTheme styles controls, and other themes only give colours.
		if (theme instanceof AbstractTheme)
			((AbstractTheme)theme).style(control);
	}
	
	@Nullable
	public static String getStyleKey(@NotNull Control control)
	{
		return (String)control.getData(STYLE_KEY);
	}
	
	public static void resetForeground(@NotNull Control control)
	{
		// Null gives the control its default colour back.
		control.setForeground(null);
	}
	
	public static void resetBackground(@NotNull Control control)
	{
		control.setBackground(null);
	}
	
	public static void setBackground(@NotNull Color color, @NotNull Control control)
	{
		control.setBackground(color);
	}
	
	public static void setForeground(@NotNull Color color, @NotNull Control control)
	{
		control.setForeground(color);
	}
	
	@Nullable
	public static Listener getSelectionListener(@NotNull StyledText styledText)
	{
		return (Listener)styledText.getData(SELECTION_LISTENER);
	}
	
	public static void setSelectionListener(@NotNull StyledText styledText, @Nullable Listener listener)
	{
		styledText.setData(SELECTION_LISTENER, listener);
	}
	
	@SuppressWarnings("unchecked")
	private static List<Theme> themes(@NotNull Display display)
	{
		// Made on first use and kept in the display's data.
		List<Theme> themes = (List<Theme>)display.getData(THEMES);
		if (themes == null)
		{
			themes = new ArrayList<>();
			display.setData(THEMES, themes);
		}
		return themes;
	}
}
