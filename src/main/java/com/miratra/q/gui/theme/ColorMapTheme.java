/*
 * Stores a fixed map of colors by id for one SWT display and serves them as a Theme. The
 * constructor registers the instance as the display's theme through ControlThemes. The put methods
 * fill the map before use. The three-argument getColor tries the styled key "id#style" before the
 * plain id.
 */
package com.miratra.q.gui.theme;

import bravarix.Assertions;
import bravarix.ColorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColorMapTheme implements Theme
{
	private final Map colors;
	private final List allocatedColors;
	private final Display display;
	
	/**
	 * Builds the styled lookup key, e.g. key("table.background", "dark") gives
	 * "table.background#dark", the form getColor tries first.
	 */
	@NotNull
	public static String key(@NotNull String itemKey, @NotNull String styleKey)
	{
		return itemKey + '#' + styleKey;
	}
	
	public ColorMapTheme(@NotNull Display display)
	{
		this.colors = new HashMap();
		this.allocatedColors = new ArrayList();
		this.display = display;
		ControlThemes.setTheme(display, this);
	}
	
	@Override
	@Nullable
	public Color getColor(String id)
	{
		return (Color)colors.get(id);
	}
	
	@Override
	@Nullable
	public Color getColor(String id, @Nullable String styleKey, @Nullable Color inherited)
	{
		if (styleKey != null)
		{
			final Color result = (Color)colors.get(key(id, styleKey));
			if (result != null)
				return result;
		}
		
		return (Color)colors.get(id);
	}
	
	public void putSystemColor(@NotNull String id, int colorId)
	{
		// Each id may be registered once; a second put for the same id fails the assertion before
		// anything is stored.
		Assertions.assertTrue(!colors.containsKey(id));
		colors.put(id, display.getSystemColor(colorId));
	}
	
	public void putColor(@NotNull String id, @NotNull ColorFactory factory)
	{
		Assertions.assertTrue(!colors.containsKey(id));
		// Colors made by the factory are also kept in allocatedColors, apart from the system
		// colors, which the display owns.
		final Color color = factory.allocate(display);
		colors.put(id, color);
		allocatedColors.add(color);
	}
}
