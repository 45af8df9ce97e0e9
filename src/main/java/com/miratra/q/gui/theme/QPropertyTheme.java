/*
 * Resolves colors from a key-to-string lookup built from Properties and applies them to SWT
 * widgets through the style overrides, one per widget kind. Each style method names a base key
 * such as "text", and applyForeground and applyBackground derive "text.foreground" or
 * "text.background", optionally styled as "id#styleKey". lookupKey follows property references,
 * trying the platform suffix first, and resolveColor parses the final value: a hex color,
 * "inherit", "default", "derive(...)" or "blend(...)". The constructor probes Windows dark-mode
 * support and SWT system-theme support once; later, styleShell reads the stored handle field and
 * applyScrollbarTheme reads the system-theme flag. While the inherited useDefaultColors flag is
 * set, the helpers reset colors instead of applying them.
 */
package com.miratra.q.gui.theme;

import com.sun.jna.Function;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.VerRsrc.VS_FIXEDFILEINFO;
import com.sun.jna.platform.win32.VersionUtil;
import com.sun.jna.platform.win32.WinDef.HMODULE;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

import bravarix.ColorFactory;
import bravarix.DisplayUtil;
import bravarix.DockTabItem;
import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.Platform;
import bravarix.StyledTabFolder;
import bravarix.Strings;
import bravarix.ToolBarItem;
import bravarix.ValueConverter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QPropertyTheme extends AbstractTheme implements Theme
{
	private static final Logger LOG = LoggerFactory.getLogger("theme.property");
	
	/**
	 * Maps a property name to its string value, or null when undefined; all flag and color lookups
	 * go through it.
	 */
	private final ValueConverter resolver;
	/**
	 * Holds "_osx", "_win" or "_linux", so "menu.border_win" is tried before "menu.border" on
	 * Windows.
	 */
	private final String platformSuffix;
	/**
	 * Reflective access to Control's native handle, used for dark title bars. It is set only when
	 * "menus.dark" is true, the platform supports dark mode and the comdlg32 version check passes;
	 * otherwise it stays null and styleShell skips the title bar.
	 */
	@Nullable
	private final Field handleField;
	/**
	 * Result of the one-time SWT probe below; when false, applyScrollbarTheme returns at once.
	 */
	private final boolean systemThemeAvailable;
	
	/**
	 * Adapts Properties to the converter; a missing property yields null, which every lookup
	 * treats as undefined.
	 */
	public QPropertyTheme(@NotNull Properties properties)
	{
		this(key -> properties.getProperty((String)key));
	}
	
	private QPropertyTheme(@NotNull ValueConverter resolver)
	{
		this.resolver = resolver;
		this.platformSuffix = "_" + (Platform.isMac() ? "osx" : (Platform.isWindows() ? "win" : "linux"));
		
		Field field = null;
		// The flag goes through isFlagEnabled, so a platform-specific "menus.dark_win=true" also
		// enables it.
		if (isFlagEnabled("menus.dark") && Platform.supportsDarkMode())
		{
			if (isUxThemeVersionSupported())
			{
				enableUxThemeDarkMode();
			}
			
			if (isComdlgVersionSupported())
			{
				try
				{
					// Made accessible so styleShell can read the handle of any shell later without
					// further reflection setup.
					field = Control.class.getDeclaredField("handle");
					field.setAccessible(true);
				}
				catch (NoSuchFieldException e)
				{
					// The field stays null, so shells are still colored but their title bars are
					// left as they are.
					LOG.warn("Failed to obtain handle field", e);
				}
			}
		}
		this.handleField = field;
		
		boolean systemThemeAvailable = false;
		try
		{
			// Only patched SWT builds have this method, so it is called by reflection; without it
			// scrollbar theming stays off.
			systemThemeAvailable = (Boolean)Display.class.getMethod("isSystemThemeAvailable", int.class).invoke(null, 4);
		}
		catch (ReflectiveOperationException e)
		{
			// The flag stays false, which turns off scrollbar theming for this theme's lifetime.
			LOG.warn("Outdated SWT detected", e);
		}
		this.systemThemeAvailable = systemThemeAvailable;
	}
	
	@Override
	public void applyToDisplay(@NotNull Display display)
	{
		super.applyToDisplay(display);
		// Registers this theme for the display after the base setup, so ControlThemes can find it
		// for the display's controls.
		ControlThemes.setTheme(display, this);
		
		if (Platform.isWindows())
		{
			// Windows-only display data keys; the menu bar border takes the resolved "menu.border"
			// color, which is null when that key is undefined.
			display.setData("org.eclipse.swt.internal.win32.Text.USE_WS_BORDER", true);
			display.setData("org.eclipse.swt.internal.win32.Menu.Bar.borderColor", getColor("menu.border"));
		}
	}
	
	@Override
	public void dispose()
	{
		// The display's theme entry is cleared before the base class disposes, so it does not keep
		// pointing at this theme.
		ControlThemes.setTheme(display, null);
		super.dispose();
	}
	
	@Override
	protected void styleDockTab(@NotNull DockTabItem tabItem)
	{
		styleControl(tabItem, "dockTabFolder");
		
		// In default mode the selection colors are cleared to null, and the base colors were
		// already reset by styleControl.
		if (useDefaultColors)
		{
			tabItem.setSelectionForeground(null);
			tabItem.setSelectionBackground((Color)null);
		}
		else
		{
			String styleKey = ControlThemes.getStyleKey(tabItem);
			// A style value of "inherit" makes the selection colors fall back to the colors of the
			// nearest parent outside any TabFolder.
			tabItem.setSelectionForeground(getColor("dockTabFolder.selection.foreground", styleKey, getOuterComposite(tabItem).getForeground()));
			tabItem.setSelectionBackground(getColor("dockTabFolder.selection.background", styleKey, getOuterComposite(tabItem).getBackground()));
		}
	}
	
	@Override
	protected void styleTabFolder(@NotNull TabFolder tabFolder)
	{
		String styleKey = ControlThemes.getStyleKey(tabFolder);
		// On macOS only the background of a TabFolder is themed; its foreground is left untouched.
		if (!Platform.isMac())
		{
			applyForeground(tabFolder, "tabFolder", styleKey);
		}
		applyBackground(tabFolder, "tabFolder", styleKey);
	}
	
	@Override
	protected void styleStyledTabFolder(@NotNull StyledTabFolder tabFolder)
	{
		styleControl(tabFolder, "tabFolder");
		// INHERIT_FORCE makes the folder's children take its background.
		tabFolder.setBackgroundMode(SWT.INHERIT_FORCE);
	}
	
	@Override
	protected void styleTable(@NotNull Table table)
	{
		String styleKey = ControlThemes.getStyleKey(table);
		
		// Tables are styled here rather than through styleControl because header colors and
		// platform data must follow the same default and "own" rules.
		if (useDefaultColors)
		{
			ControlThemes.resetForeground(table);
			ControlThemes.resetBackground(table);
			
			// Header setters are wrapped so that any failure is only logged and the reset still
			// completes.
			try
			{
				table.setHeaderBackground(null);
				table.setHeaderForeground(null);
			}
			catch (Throwable t)
			{
				LOG.error(t);
			}
			return;
		}
		
		// A style key of "own" means the table keeps whatever colors it already has.
		if (Objects.equals(styleKey, "own"))
		{
			return;
		}
		
		final Composite outerComposite = this.getOuterComposite(table);
		
		// Without a parent composite, the widget system colors serve as the inherited background
		// and foreground.
		final Color background = outerComposite != null ? outerComposite.getBackground() : getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		// Example: with style key "dark", "table.background#dark" wins over "table.background"; if
		// either resolves to "inherit", the outer composite's background is used.
		final Color tableBackground = getColor("table.background", styleKey, background);
		if (tableBackground != null)
		{
			ControlThemes.setBackground(tableBackground, table);
		}
		
		final Color foreground = outerComposite != null ? outerComposite.getForeground() : getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		final Color tableForeground = getColor("table.foreground", styleKey, foreground);
		if (tableForeground != null)
		{
			ControlThemes.setForeground(tableForeground, table);
		}
		
		final Color headerBackground = getColor("table.header.background", styleKey, background);
		final Color headerForeground = getColor("table.header.foreground", styleKey, foreground);
		// On GTK the background is also passed as CSS for the treeview node; when none resolves,
		// an empty CSS string is stored.
		if (Platform.isLinux())
		{
			final StringBuilder sb = new StringBuilder();
			if (tableBackground != null)
			{
				sb.append("treeview {\n");
				sb.append("background-color: #").append(toHex(tableBackground)).append(";\n");
				sb.append("}\n");
			}
			table.setData("org.eclipse.swt.internal.gtk.css", sb.toString());
		}
		else if (Platform.isWindows())
		{
			// The header separator color is passed as a data key and may be null when undefined.
			table.setData("org.eclipse.swt.widgets.Table.headerLineColor", getColor("table.header.separator"));
		}
		
		try
		{
			if (headerBackground != null)
			{
				table.setHeaderBackground(headerBackground);
			}
			if (headerForeground != null)
			{
				table.setHeaderForeground(headerForeground);
			}
		}
		catch (Throwable t)
		{
			LOG.error(t);
		}
		applyScrollbarTheme(table);
	}
	
	@Override
	protected void styleTree(@NotNull Tree tree)
	{
		// The checkbox colors are applied after the tree colors, so where "checkbox.*" colors are
		// defined they overwrite the "tree.*" ones; undefined ones leave the tree colors in place.
		styleControl(tree, "tree");
		styleCheckbox(tree);
		applyScrollbarTheme(tree);
	}
	
	@Override
	protected void styleCombo(@NotNull Combo combo)
	{
		// Read-only combos use "combo" keys and editable ones use "comboEditable"; only the name
		// "combo" gets the GTK caret CSS in applyForeground.
		if ((combo.getStyle() & SWT.READ_ONLY) != 0)
		{
			styleControl(combo, "combo");
		}
		else
		{
			styleControl(combo, "comboEditable");
		}
	}
	
	/**
	 * The toolbar itself gets no colors; each ToolBarItem is styled on its own.
	 */
	@Override
	protected void styleToolBar(@NotNull ToolBar toolbar)
	{
	}
	
	@Override
	protected void styleToolBarItem(@NotNull ToolBarItem item)
	{
		styleControl(item, "toolBar");
		
		// In default mode both stay null, clearing any hover or selected backgrounds set earlier.
		// The lookups pass no style key, so item style keys do not affect these two colors.
		Color backgroundSelectedColor = null;
		Color backgroundHoverColor = null;
		if (!useDefaultColors)
		{
			backgroundSelectedColor = getColor("toolBar.background.selected", null, null);
			backgroundHoverColor = getColor("toolBar.background.hover", null, null);
		}
		item.setSelectedBackground(backgroundSelectedColor);
		item.setHoverBackground(backgroundHoverColor);
	}
	
	@Override
	protected void styleStyledText(@NotNull StyledText styledText)
	{
		styleControl(styledText, "styledText");
		// "no-selection" keeps the base colors but leaves selection colors and any focus listener
		// untouched.
		if (Objects.equals(ControlThemes.getStyleKey(styledText), "no-selection"))
		{
			return;
		}
		
		// The listener is stored per control in ControlThemes, so restyling never adds a second
		// one and default mode can remove it.
		final Listener existingListener = ControlThemes.getSelectionListener(styledText);
		if (useDefaultColors)
		{
			if (existingListener != null)
			{
				styledText.removeListener(SWT.FocusIn, existingListener);
				styledText.removeListener(SWT.FocusOut, existingListener);
				
				ControlThemes.setSelectionListener(styledText, null);
			}
			return;
		}
		else
		{
			if (existingListener == null)
			{
				// selection colors depend on whether the control has the focus
				final Listener handleSelectionColorChangeListener = event ->
				{
					if (event.type == SWT.FocusIn)
					{
						applySelectionColors(styledText, true);
					}
					else if (event.type == SWT.FocusOut)
					{
						applySelectionColors(styledText, false);
					}
				};
				styledText.addListener(SWT.FocusIn, handleSelectionColorChangeListener);
				styledText.addListener(SWT.FocusOut, handleSelectionColorChangeListener);
				
				ControlThemes.setSelectionListener(styledText, handleSelectionColorChangeListener);
				
				// Scrollbar theming runs only when the listener is first installed, so later
				// restyles skip it.
				if ((styledText.getStyle() & (SWT.H_SCROLL | SWT.V_SCROLL)) > 0)
				{
					applyScrollbarTheme(styledText);
				}
			}
		}
		
		// Applied now for the current focus state, since the listener only reacts to later focus
		// changes.
		applySelectionColors(styledText, styledText.isFocusControl());
	}
	
	@Override
	protected void styleComposite(@NotNull Composite composite)
	{
		String styleKey = ControlThemes.getStyleKey(composite);
		// A composite with no style key inside a parent that inherits backgrounds only takes the
		// parent's foreground and INHERIT_DEFAULT; no color keys are resolved for it.
		if (styleKey == null)
		{
			Composite parent = composite.getParent();
			if (parent.getBackgroundMode() != SWT.INHERIT_NONE)
			{
				composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
				composite.setForeground(parent.getForeground());
				return;
			}
		}
		
		styleControl(composite, "composite", styleKey);
		
		if ((composite.getStyle() & (SWT.H_SCROLL | SWT.V_SCROLL)) > 0)
		{
			applyScrollbarTheme(composite);
		}
	}
	
	@Override
	protected void styleShell(@NotNull Shell shell)
	{
		styleControl(shell, "shell");
		
		// Only trimmed shells get a dark title bar, and only when the handle is a Long; a handle
		// of any other type is skipped.
		if ((shell.getStyle() & SWT.SHELL_TRIM) != 0)
		{
			if (handleField != null)
			{
				Object handle = null;
				try
				{
					handle = handleField.get(shell);
				}
				catch (IllegalAccessException ignored)
				{
				}
				
				if (handle instanceof Long)
				{
					QPropertyTheme.setDarkTitleBar((Long)handle);
				}
			}
		}
	}
	
	@Override
	protected void styleText(@NotNull Control control)
	{
		styleControl(control, "text");
	}
	
	@Override
	protected void styleCheckbox(@NotNull Control control)
	{
		styleControl(control, "checkbox");
	}
	
	@Override
	protected void styleRadioButton(@NotNull Control control)
	{
		styleControl(control, "radiobutton");
	}
	
	@Override
	protected void styleButton(@NotNull Control control)
	{
		styleControl(control, "button");
	}
	
	@Override
	protected void styleSash(@NotNull Control control)
	{
		styleControl(control, "sash");
	}
	
	@Override
	protected void styleLink(@NotNull Control control)
	{
		styleControl(control, "link");
	}
	
	@Override
	protected void styleLabel(@NotNull Control control)
	{
		styleControl(control, "label");
	}
	
	@Override
	protected void styleScale(@NotNull Control control)
	{
		styleControl(control, "scale");
	}
	
	@Override
	protected void styleScrollable(@NotNull Control control)
	{
		// Only the scrollbar theme is applied here; no colors are resolved.
		applyScrollbarTheme(control);
	}
	
	@Override
	protected void styleMenu(Menu menu)
	{
		// Only menu bars are themed; pop-up and drop-down menus return at once.
		if ((menu.getStyle() & SWT.BAR) == 0)
			return;
		
		if (Platform.isWindows())
		{
			final Color backgroundColor = getColor("menu.background");
			final Color foregroundColor = getColor("menu.foreground");
			// The pair is stored only when both colors resolve, so a menu bar never gets just one
			// of them.
			if (backgroundColor != null && foregroundColor != null)
			{
				menu.setData("org.eclipse.swt.internal.win32.Menu.backgroundColor", backgroundColor);
				menu.setData("org.eclipse.swt.internal.win32.Menu.foregroundColor", foregroundColor);
			}
		}
	}
	
	@Override
	protected void accept(@NotNull ThemeVisitor visitor)
	{
		visitor.visit(this);
	}
	
	@Override
	@Nullable
	public Color getColor(String id)
	{
		// No inherited color is passed, so a value of "inherit" yields null here.
		final String key = lookupKey(id);
		return key != null ? resolveColor(key, null) : null;
	}
	
	@Override
	@Nullable
	public Color getColor(String id, @Nullable String styleKey, @Nullable Color inherited)
	{
		if (styleKey != null)
		{
			// A style key of "inherit" returns the inherited color without any property lookup.
			if (Objects.equals(styleKey, "inherit"))
				return inherited;
			// Example: id "label.background" with style "x" tries "label.background#x" first, then
			// plain "label.background"; each lookup tries the platform suffix first.
			final String key = lookupKey(id + '#' + styleKey);
			if (key != null)
			{
				return resolveColor(key, inherited);
			}
		}
		final String key = lookupKey(id);
		return key != null ? resolveColor(key, inherited) : null;
	}
	
	private void applySelectionColors(@NotNull StyledText styledText, boolean focused)
	{
		// The keys come from DisplayUtil and depend on focus, so focused and unfocused selections
		// can differ.
		styledText.setSelectionBackground(getColor(DisplayUtil.selectionBackgroundKey(focused)));
		styledText.setSelectionForeground(getColor(DisplayUtil.selectionForegroundKey(focused)));
	}
	
	private void styleControl(Control control, String name)
	{
		styleControl(control, name, ControlThemes.getStyleKey(control));
	}
	
	private void styleControl(Control control, String name, @Nullable String style)
	{
		applyForeground(control, name, style);
		applyBackground(control, name, style);
	}
	
	private void applyBackground(Control control, String name, @Nullable String style)
	{
		// Order of checks: default mode resets, "own" leaves the control alone, otherwise the
		// color is resolved, and a null result leaves the current background.
		if (useDefaultColors)
		{
			ControlThemes.resetBackground(control);
			return;
		}
		
		if (Objects.equals(style, "own"))
		{
			return;
		}
		
		final Composite outerComposite = getOuterComposite(control);
		
		// Without an outer composite, the system widget background is the inherited color.
		final Color background = outerComposite != null ? outerComposite.getBackground() : getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		final Color controlBackground = getColor(name + ".background", style, background);
		if (controlBackground != null)
		{
			ControlThemes.setBackground(controlBackground, control);
		}
	}
	
	private void applyForeground(Control control, String name, @Nullable String style)
	{
		if (useDefaultColors)
		{
			ControlThemes.resetForeground(control);
			return;
		}
		
		// Same order as applyBackground; only a non-null resolved foreground is applied.
		if (Objects.equals(style, "own"))
		{
			return;
		}
		
		final Composite outerComposite = getOuterComposite(control);
		
		final Color foreground = outerComposite != null ? outerComposite.getForeground() : getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		final Color controlForeground = getColor(name + ".foreground", style, foreground);
		if (controlForeground != null)
		{
			ControlThemes.setForeground(controlForeground, control);
			
			if (Platform.isLinux())
			{
				// GTK: the caret color is set via CSS
				if ("text".equals(name))
				{
					// A single-line field is GTK's "entry" CSS node, a multi-line one its
					// "textview".
					final boolean useEntryCss = (control.getStyle() & SWT.SINGLE) != 0;
					if (useEntryCss)
					{
						control.setData("org.eclipse.swt.internal.gtk.css", "entry { caret-color: #" + toHex(controlForeground) + "; }");
					}
					else
					{
						control.setData("org.eclipse.swt.internal.gtk.css", "textview { caret-color: #" + toHex(controlForeground) + "; }");
					}
				}
				else if ("combo".equals(name))
				{
					control.setData("org.eclipse.swt.internal.gtk.css", "combobox { caret-color: #" + toHex(controlForeground) + "; }");
				}
			}
		}
	}
	
	@NotNull
	private String toHex(Color controlForeground)
	{
		// Packs RGB into 0xRRGGBB, e.g. red 18, green 52, blue 86 gives 0x123456, and asks
		// Strings.toHex for 6 digits.
		return Strings.toHex((controlForeground.getRed() << 16) + (controlForeground.getGreen() << 8) + controlForeground.getBlue(), 6);
	}
	
	@Nullable
	private Color resolveColor(String key, @Nullable Color inherited)
	{
		// A depth of 5 bounds how deeply derive and blend expressions may nest through referenced
		// properties.
		return resolveColor(key, inherited, 5);
	}
	
	/**
	 * Supports "#rrggbb", "inherit", "default", "derive(color, a, b)" and "blend(color1, color2, factor)";
	 * nested references are followed up to {@code maxDepth} levels.
	 */
	@Nullable
	private Color resolveColor(String key, @Nullable Color inherited, int maxDepth)
	{
		if (key.startsWith("#"))
		{
			try
			{
				// Parsed as unsigned hex, e.g. "#ff8000" gives 0xFF8000; a malformed value is
				// logged and yields null.
				final int rgb = Integer.parseUnsignedInt(key.substring(1), 16);
				return colorFromRgb(rgb);
			}
			catch (NumberFormatException e)
			{
				LOG.error("Could not parse color " + key, e);
				return null;
			}
		}
		else if (key.equals("inherit"))
		{
			return inherited;
		}
		else if (key.equals("default"))
		{
			// "default" yields null, so callers leave the control's current color in place.
			return null;
		}
		else if (key.startsWith("derive(") && key.endsWith(")"))
		{
			// Depth is checked only for derive and blend. Starting from 5, nested expressions run
			// at depths 5, 4, 3, 2 and 1; a sixth nested level logs an error.
			if (maxDepth == 0)
			{
				LOG.error("Max depth exceeded " + key);
				return null;
			}
			
			final int prefixLength = "derive(".length();
			final int postfixLength = ")".length();
			// Exactly three comma-separated parts are required; the first may be a property name
			// or a literal such as "#202020".
			final List<String> strings = Strings.split(key.substring(prefixLength, key.length() - postfixLength), ",", false);
			if (strings.size() != 3)
			{
				LOG.error("Could not parse color " + key);
				return null;
			}
			
			// The source is resolved one level deeper; "default" or an unresolvable value gives
			// null and aborts the derive.
			final Color sourceColor = resolveNestedColor(strings.get(0).trim(), inherited, maxDepth - 1);
			if (sourceColor == null)
			{
				LOG.error("Null-value could not be handled " + key);
				return null;
			}
			
			try
			{
				// Both numbers go unchanged to ColorFactory.derive, together with the source
				// color's RGB.
				final float factor = Float.parseFloat(strings.get(1).trim());
				final float brightnessAdjust = Float.parseFloat(strings.get(2).trim());
				return deriveColor(sourceColor, factor, brightnessAdjust);
			}
			catch (NumberFormatException e)
			{
				LOG.error("Could not parse color " + key);
				return null;
			}
		}
		else if (key.startsWith("blend(") && key.endsWith(")"))
		{
			if (maxDepth == 0)
			{
				LOG.error("Max depth exceeded " + key);
				return null;
			}
			
			final int prefixLength = "blend(".length();
			final int postfixLength = ")".length();
			final List<String> strings = Strings.split(key.substring(prefixLength, key.length() - postfixLength), ",", false);
			if (strings.size() != 3)
			{
				LOG.error("Could not parse color " + key);
				return null;
			}
			
			// Both colors must resolve before the factor is parsed; either one failing returns
			// null.
			final Color color1 = resolveNestedColor(strings.get(0).trim(), inherited, maxDepth - 1);
			if (color1 == null)
			{
				LOG.error("Null-value 1 could not be handled " + key);
				return null;
			}
			
			final Color color2 = resolveNestedColor(strings.get(1).trim(), inherited, maxDepth - 1);
			if (color2 == null)
			{
				LOG.error("Null-value 2 could not be handled " + key);
				return null;
			}
			
			try
			{
				final float factor = Float.parseFloat(strings.get(2).trim());
				return blendColors(color1, color2, factor);
			}
			catch (NumberFormatException e)
			{
				LOG.error("Could not parse color " + key);
				return null;
			}
		}
		else
		{
			// Unrecognised values, such as a reference chain still ending in a name, are logged at
			// info level and treated as undefined.
			LOG.info("Could not parse color " + key);
			return null;
		}
	}
	
	@Nullable
	private Color resolveNestedColor(String key, @Nullable Color inherited, int maxDepth)
	{
		// The argument is first treated as a property name; e.g. "accent" may resolve to
		// "#3366cc". If it is not a property, the text itself is parsed, as for a literal
		// "#3366cc".
		final String nestedKey = lookupKey(key);
		return resolveColor(nestedKey != null ? nestedKey : key, inherited, maxDepth);
	}
	
	private Color blendColors(Color color1, Color color2, float factor)
	{
		return toColor(ColorFactory.blend(color1, color2, factor).build());
	}
	
	private Color deriveColor(Color color, float factor, float brightnessAdjust)
	{
		return toColor(ColorFactory.derive(color.getRGB(), factor, brightnessAdjust));
	}
	
	/**
	 * Follows the chain of property references (platform specific first) for at most 5 steps.
	 */
	@Nullable
	private String lookupKey(String key)
	{
		String result = null;
		// Follows up to five references and returns the last value found. Example: "a" → "b" →
		// "#fff" returns "#fff". It returns null only when the first lookup misses. After five
		// steps it returns whatever it reached, even if that is still a name.
		for (int i = 0; i < 5; i++)
		{
			String newKey = (String)resolver.convert(key + platformSuffix);
			if (newKey == null)
			{
				newKey = (String)resolver.convert(key);
			}
			
			if (newKey == null)
			{
				break;
			}
			
			result = newKey;
			key = newKey;
		}
		return result;
	}
	
	private Composite getOuterComposite(Control control)
	{
		// Skips TabFolder ancestors and returns the first other parent, which is null for a
		// control without a parent.
		while (true)
		{
			Composite parent = control.getParent();
			if (parent instanceof TabFolder)
			{
				control = parent;
			}
			else
			{
				return parent;
			}
		}
	}
	
	private void applyScrollbarTheme(@NotNull Control control)
	{
		// Scrollbars are themed only on Windows, with the "scrollbars.dark" flag set and the SWT
		// probe successful.
		if (!Platform.isWindows())
			return;
		
		if (!isFlagEnabled("scrollbars.dark"))
			return;
		
		if (!systemThemeAvailable)
			return;
		
		final ScrollBar vbar;
		final ScrollBar hbar;
		
		// setting the system theme may change the scrollbar visibility, so it is restored afterwards
		boolean vbarVisible = false;
		boolean hbarVisible = false;
		// Only Scrollable controls have bars whose visibility can be saved; for other controls
		// only the theme call runs.
		if (control instanceof Scrollable)
		{
			final Scrollable scrollable = ((Scrollable)control);
			vbar = scrollable.getVerticalBar();
			hbar = scrollable.getHorizontalBar();
			if (vbar != null)
			{
				vbarVisible = vbar.getVisible();
			}
			if (hbar != null)
			{
				hbarVisible = hbar.getVisible();
			}
		}
		else
		{
			vbar = null;
			hbar = null;
		}
		
		try
		{
			// Called reflectively with the same argument as the constructor probe; failure is
			// logged and visibility is still restored.
			Control.class.getMethod("setSystemTheme", int.class).invoke(control, 4);
		}
		catch (ReflectiveOperationException e)
		{
			LOG.warn("Outdated SWT detected", e);
		}
		
		if (vbar != null)
		{
			vbar.setVisible(vbarVisible);
		}
		if (hbar != null)
		{
			hbar.setVisible(hbarVisible);
		}
	}
	
	private boolean isFlagEnabled(String key)
	{
		String value = (String)resolver.convert(key + platformSuffix);
		if (value == null)
		{
			value = (String)resolver.convert(key);
		}
		// Only the exact, case-sensitive string "true" enables a flag; a platform-specific "false"
		// overrides a generic "true".
		return "true".equals(value);
	}
	
	private static boolean setDarkTitleBar(long handle)
	{
		try
		{
			final int DWMWA_USE_IMMERSIVE_DARK_MODE = 19;
			
			// The library is loaded on every call; any exception is logged and reported as false.
			final Dwmapi dwmapi = Native.loadLibrary("dwmapi", Dwmapi.class);
			final IntByReference value = new IntByReference(1);
			// 4 is the byte size of the int held by the IntByReference.
			final int size = 4;
			final int result = dwmapi.DwmSetWindowAttribute(handle, DWMWA_USE_IMMERSIVE_DARK_MODE, value, size);
			// Zero means success; the caller ignores this result.
			return result == 0;
		}
		catch (Exception e)
		{
			LOG.error(e);
			return false;
		}
	}
	
	// only file version 10.0 with builds 17763 to 18362 are supported
	private static boolean isUxThemeVersionSupported()
	{
		try
		{
			// The build is read from the high word of the least significant version part. Both
			// bounds are inclusive, so 18362 passes and 18363 fails; any exception, such as a
			// missing file, counts as unsupported.
			VS_FIXEDFILEINFO info = VersionUtil.getFileVersionInfo("uxtheme.dll");
			if (info.dwFileVersionMS.intValue() != 0xA0000)
				return false;
			
			int revision = info.dwFileVersionLS.getHigh().intValue();
			if (17763 > revision || revision > 18362)
				return false;
			
			return true;
		}
		catch (Exception e)
		{
			LOG.error(e);
			return false;
		}
	}
	
	// calls the undocumented uxtheme.dll export with ordinal 135
	private static boolean enableUxThemeDarkMode()
	{
		try
		{
			Kernel32 kernel32 = Kernel32.INSTANCE;
			// GetModuleHandle only finds a module already loaded in the process; if it is not
			// loaded, this returns false without loading it.
			HMODULE uxtheme = kernel32.GetModuleHandle("uxtheme.dll");
			if (uxtheme == null)
				return false;
			
			Pointer address = kernel32.GetProcAddress(uxtheme, 135);
			if (address == null)
				return false;
			
			// The export is invoked through JNA's alternate calling convention; any exception is
			// swallowed without logging and reported as false.
			Function fn = Function.getFunction(address, Function.ALT_CONVENTION);
			int AllowDarkModeForApp = 2;
			fn.invoke(new Object[] { AllowDarkModeForApp });
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	// only file version 10.0 with builds 17763 to 18362 are supported
	private static boolean isComdlgVersionSupported()
	{
		try
		{
			// Same check as isUxThemeVersionSupported, for comdlg32; it decides whether the handle
			// field is set up.
			VS_FIXEDFILEINFO info = VersionUtil.getFileVersionInfo("comdlg32.dll");
			if (info.dwFileVersionMS.intValue() != 0xA0000)
				return false;
			
			int revision = info.dwFileVersionLS.getHigh().intValue();
			if (17763 > revision || revision > 18362)
				return false;
			
			return true;
		}
		catch (Exception e)
		{
			LOG.error(e);
			return false;
		}
	}
	/**
	 * JNA mapping for dwmapi; the native window handle is passed as a long.
	 */
	public interface Dwmapi extends StdCallLibrary
	{
		int DwmSetWindowAttribute(long window, int attribute, IntByReference value, int size);
	}
}
