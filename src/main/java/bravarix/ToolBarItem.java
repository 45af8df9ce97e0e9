package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One toolbar button as a control of its own, so the theme styles it: a flat SWT tool bar with a
 * single item of the given style (SWT.PUSH, SWT.CHECK, SWT.RADIO). While the item is selected or
 * the mouse is over it, it shows the selected or hover background, if set.
 */
public class ToolBarItem extends Composite {
	private final ToolBar toolBar;
	private final ToolItem item;
	@Nullable
	private Color selectedBackground;
	@Nullable
	private Color hoverBackground;
	private boolean hover;

	public ToolBarItem(@NotNull Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		// Children take this composite's background, so the bar shows it whenever updateBackground
		// passes null.
		setBackgroundMode(SWT.INHERIT_FORCE);
		toolBar = new ToolBar(this, SWT.FLAT);
		item = new ToolItem(toolBar, style);
		// The listeners sit on the bar, which fills the whole composite, so hover covers the full
		// button.
		toolBar.addListener(SWT.MouseEnter, e -> setHover(true));
		toolBar.addListener(SWT.MouseExit, e -> setHover(false));
		// A click toggles a CHECK or RADIO item's selection, so the background is refreshed after
		// each one.
		item.addListener(SWT.Selection, e -> updateBackground());
	}

	@NotNull
	public ToolItem getItem() {
		return item;
	}

	public void setSelection(boolean selected) {
		item.setSelection(selected);
		updateBackground();
	}

	public void setSelectedBackground(@Nullable Color color) {
		selectedBackground = color;
		updateBackground();
	}

	public void setHoverBackground(@Nullable Color color) {
		hoverBackground = color;
		updateBackground();
	}

	private void setHover(boolean hover) {
		this.hover = hover;
		updateBackground();
	}

	private void updateBackground() {
		// Selection wins over hover only when a selected background is set; null lets the
		// inherited background show.
		final Color color = item.getSelection() && selectedBackground != null ? selectedBackground
				: hover ? hoverBackground : null;
		toolBar.setBackground(color);
	}
}
