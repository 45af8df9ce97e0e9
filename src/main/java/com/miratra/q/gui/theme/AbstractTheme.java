/*
 * Base for themes that colour SWT widgets. applyToDisplay must come first: it stores the display,
 * registers the skin listener and styles the tree of every open shell. style then sends each
 * widget to one abstract hook chosen by its type, and after that applies the colours named per
 * control through ControlThemes. dispose removes the listener, restyles everything with default
 * colours and empties the colour cache. Each colour is created once per RGB value and then shared
 * through a map.
 */
package com.miratra.q.gui.theme;

import bravarix.DockTabItem;
import bravarix.StyledTabFolder;
import bravarix.ToolBarItem;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Styles the widgets of a display: those there when applied, and each new one when SWT sends its
 * skin event. The hooks get each widget by its type; shells and own-painted folders come before
 * plain composites.
 */
public abstract class AbstractTheme implements Theme
{
	/**
	 * Null until applyToDisplay runs; dispose, getSystemColor, toColor and styleAll all need it
	 * set.
	 */
	protected Display display;
	/**
	 * Set once the theme is disposed: the hooks then give the controls back their default colours.
	 */
	protected boolean useDefaultColors;
	
	/**
	 * Colours by RGB value, so the same value reuses one Color; cleared on dispose.
	 */
	private final Map<RGB, Color> colors = new HashMap<>();
	/**
	 * Held as one instance, so dispose can remove exactly the listener that applyToDisplay added.
	 */
	private final Listener skinListener = event -> style(event.widget);
	
	public void applyToDisplay(@NotNull Display display)
	{
		this.display = display;
		// New widgets are styled through the skin event; the widgets already there are styled by
		// the walk below.
		display.addListener(SWT.Skin, skinListener);
		styleAll();
	}
	
	public void dispose()
	{
		display.removeListener(SWT.Skin, skinListener);
		// The flag must be set before the restyle, so that the hooks and the named-colour step in
		// style see it.
		useDefaultColors = true;
		styleAll();
		colors.clear();
	}
	
	protected Color getSystemColor(int id)
	{
		return display.getSystemColor(id);
	}
	
	protected Color colorFromRgb(int rgb)
	{
		// Splits a packed 0xRRGGBB int into its parts: 0x336699 gives red 0x33, green 0x66 and
		// blue 0x99. The masks drop any bits above the low 24.
		return toColor(new RGB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff));
	}
	
	protected Color toColor(@NotNull RGB rgb)
	{
		// Only a cache miss creates a new Color on the display.
		return colors.computeIfAbsent(rgb, key -> new Color(display, key));
	}
	
	private void styleAll()
	{
		// Only shells and their descendants are walked here; styleWithChildren adds each shell's
		// menu bar.
		for (Shell shell : display.getShells())
			styleWithChildren(shell);
	}
	
	private void styleWithChildren(@NotNull Control control)
	{
		// A parent is styled before its children, depth first.
		style(control);
		if (control instanceof Composite)
		{
			for (Control child : ((Composite)control).getChildren())
				styleWithChildren(child);
		}
		// The menu bar is not a child control, so getChildren does not return it and it has to be
		// styled on its own.
		if (control instanceof Shell && ((Shell)control).getMenuBar() != null)
			style(((Shell)control).getMenuBar());
	}
	
	void style(@NotNull Widget widget)
	{
		// A disposed widget is skipped before any hook touches it.
		if (widget.isDisposed())
			return;
		// A Menu is not a Control, so it returns after its own hook and gets no named colours.
		if (widget instanceof Menu)
		{
			styleMenu((Menu)widget);
			return;
		}
		// Any other widget that is not a control, such as an item, gets no styling here.
		if (!(widget instanceof Control))
			return;
		
		final Control control = (Control)widget;
		// Order matters, because each test also catches subclasses of its type. Shell and the
		// theme's own widget types come first. Composite comes after the composite-based SWT
		// widgets such as TabFolder, Table, Tree, Combo, ToolBar and StyledText, and Scrollable
		// comes last to catch whatever else scrolls.
		if (control instanceof Shell)
			styleShell((Shell)control);
		else if (control instanceof DockTabItem)
			styleDockTab((DockTabItem)control);
		else if (control instanceof StyledTabFolder)
			styleStyledTabFolder((StyledTabFolder)control);
		else if (control instanceof ToolBarItem)
			styleToolBarItem((ToolBarItem)control);
		else if (control instanceof TabFolder)
			styleTabFolder((TabFolder)control);
		else if (control instanceof Table)
			styleTable((Table)control);
		else if (control instanceof Tree)
			styleTree((Tree)control);
		else if (control instanceof Combo)
			styleCombo((Combo)control);
		else if (control instanceof ToolBar)
			styleToolBar((ToolBar)control);
		else if (control instanceof StyledText)
			styleStyledText((StyledText)control);
		else if (control instanceof Composite)
			styleComposite((Composite)control);
		else if (control instanceof Text)
			styleText(control);
		else if (control instanceof Button)
			styleButton(control, control.getStyle());
		else if (control instanceof Sash)
			styleSash(control);
		else if (control instanceof Link)
			styleLink(control);
		else if (control instanceof Label)
			styleLabel(control);
		else if (control instanceof Scale)
			styleScale(control);
		else if (control instanceof Scrollable)
			styleScrollable(control);
		
		// After the type hook, a control named through ControlThemes can get its own colours,
		// looked up under its style key as the name plus .foreground or .background; for example,
		// a name of status looks up status.foreground. A null colour leaves the hook's colour.
		// This step is skipped once useDefaultColors is set.
		final String name = ControlThemes.getName(control);
		if (name != null && !useDefaultColors)
		{
			final String styleKey = ControlThemes.getStyleKey(control);
			final Color foreground = getColor(name + ".foreground", styleKey, null);
			if (foreground != null)
				ControlThemes.setForeground(foreground, control);
			final Color background = getColor(name + ".background", styleKey, null);
			if (background != null)
				ControlThemes.setBackground(background, control);
		}
	}
	
	private void styleButton(@NotNull Control button, int style)
	{
		// CHECK is tested before RADIO; a button with neither bit, such as a push button, goes to
		// the plain hook.
		if ((style & SWT.CHECK) != 0)
			styleCheckbox(button);
		else if ((style & SWT.RADIO) != 0)
			styleRadioButton(button);
		else
			styleButton(button);
	}
	
	/**
	 * Each hook gets a widget of its type as routed by style. Hooks run when the theme is applied
	 * and again, with useDefaultColors set, when it is disposed.
	 */
	protected abstract void styleDockTab(@NotNull DockTabItem tabItem);
	
	protected abstract void styleTabFolder(@NotNull TabFolder tabFolder);
	
	protected abstract void styleStyledTabFolder(@NotNull StyledTabFolder tabFolder);
	
	protected abstract void styleTable(@NotNull Table table);
	
	protected abstract void styleTree(@NotNull Tree tree);
	
	protected abstract void styleCombo(@NotNull Combo combo);
	
	protected abstract void styleToolBar(@NotNull ToolBar toolbar);
	
	protected abstract void styleToolBarItem(@NotNull ToolBarItem item);
	
	protected abstract void styleStyledText(@NotNull StyledText styledText);
	
	protected abstract void styleComposite(@NotNull Composite composite);
	
	protected abstract void styleShell(@NotNull Shell shell);
	
	protected abstract void styleText(@NotNull Control control);
	
	protected abstract void styleCheckbox(@NotNull Control control);
	
	protected abstract void styleRadioButton(@NotNull Control control);
	
	protected abstract void styleButton(@NotNull Control control);
	
	protected abstract void styleSash(@NotNull Control control);
	
	protected abstract void styleLink(@NotNull Control control);
	
	protected abstract void styleLabel(@NotNull Control control);
	
	protected abstract void styleScale(@NotNull Control control);
	
	protected abstract void styleScrollable(@NotNull Control control);
	
	/**
	 * Called for the menu bar of each walked shell and for any Menu that reaches style through the
	 * skin event.
	 */
	protected abstract void styleMenu(Menu menu);
	
	protected abstract void accept(@NotNull ThemeVisitor visitor);
}
