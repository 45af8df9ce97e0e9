/*
 * Callback interface with one visit method, which takes a QPropertyTheme.
 */
package com.miratra.q.gui.theme;

import org.jetbrains.annotations.NotNull;

public interface ThemeVisitor
{
	void visit(@NotNull QPropertyTheme theme);
}
