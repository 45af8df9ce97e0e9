package com.miratra.q.gui.theme;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * Colours by key; a style key selects the variant "id#style", and inherited is what a control would
 * get from its parent.
 */
public interface Theme
{
	@Nullable
	Color getColor(String id);
	
	/**
	 * Null when the theme has no colour for the id and style key.
	 */
	@Nullable
	Color getColor(String id, @Nullable String styleKey, @Nullable Color inherited);
}
