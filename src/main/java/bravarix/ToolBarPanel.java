package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;

/**
 * A toolbar: one button ({@link ToolBarItem}) per action a view bound to the keys of a spec, following the action's
 * text, enabled state and, for a history mode, its selection and the reason it is unavailable. An action with a menu
 * gets a drop-down arrow that shows it.
 */
public final class ToolBarPanel {
	private final Composite control;

	private ToolBarPanel(Composite control) {
		this.control = control;
	}

	@NotNull
	public static ToolBarPanel create(@NotNull Composite parent) {
		Composite bar = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.center = true;
		layout.spacing = 2;
		bar.setLayout(layout);
		return new ToolBarPanel(bar);
	}

	/** Adds a button for each key the view with the given id bound to an action; unbound keys are left out. */
	public void fill(@NotNull ToolBarSpec spec, @NotNull String viewId) {
		for (Object entry : spec.entries) {
			if (entry instanceof ViewKey key) {
				if (key.getAction(viewId) instanceof Action action) {
					addButton(action);
				}
			} else {
				// Anything that isn't a ViewKey is a Boolean from ToolBarSpec.addSeparator; false
				// gives a plain label that leaves a gap.
				Label separator = new Label(control, (Boolean)entry ? SWT.SEPARATOR | SWT.VERTICAL : SWT.NONE);
				// The height of 20 sets the separator's length; the width stays at its default.
				separator.setLayoutData(new RowData(SWT.DEFAULT, 20));
			}
		}
	}

	private void addButton(Action action) {
		MenuContributor menu = action instanceof ActionContext context ? context.buildMenu() : null;
		// History modes become radio buttons even if they have a menu; only other actions with a
		// menu get the drop-down arrow.
		ToolBarItem button = new ToolBarItem(control, action instanceof HistoryActionDelegate ? SWT.RADIO : menu != null ? SWT.DROP_DOWN : SWT.PUSH);
		ToolItem item = button.getItem();
		Runnable update = () -> {
			// The listener stays on the action after the button is disposed, so late updates are
			// dropped here.
			if (item.isDisposed()) {
				return;
			}
			item.setText(Translator.translate(action.getText(), ElementKind.toolBar, control));
			item.setEnabled(action.isEnabled());
			if (action instanceof HistoryActionDelegate mode) {
				button.setSelection(mode.isSelected());
				item.setToolTipText(mode.getToolTip());
			}
			// Relayout, since new text can change the button's width.
			control.layout(true);
		};
		update.run();
		action.addChangeListener(update);
		item.addListener(SWT.Selection, e -> {
			// ARROW comes only from a click on the drop-down arrow; a click on the button itself
			// runs the action.
			if (e.detail != SWT.ARROW) {
				action.run();
			} else if (menu != null) {
				// the drop-down arrow lists the action's menu, such as the positions Back returns to
				MenuBuilder entries = new MenuBuilder(false, new Menu(control.getShell(), SWT.POP_UP));
				menu.contribute(entries);
				Rectangle bounds = item.getBounds();
				// Item bounds are relative to the tool bar, so they are converted to display
				// coordinates to open the menu below it.
				entries.getMenu().setLocation(item.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
				entries.getMenu().setVisible(true);
			}
		});
		item.setData(action);
	}

	public void setVisible(boolean visible) {
		control.setVisible(visible);
	}

	@NotNull
	public Control getControl() {
		return control;
	}
}
