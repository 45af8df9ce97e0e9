package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;

/**
 * A toolbar: one button ({@link ToolBarItem}) per action a view bound to the keys of a spec, following the action's
 * text, enabled state and, for a history mode, its selection and the reason it is unavailable.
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
				Label separator = new Label(control, (Boolean)entry ? SWT.SEPARATOR | SWT.VERTICAL : SWT.NONE);
				separator.setLayoutData(new RowData(SWT.DEFAULT, 20));
			}
		}
	}

	private void addButton(Action action) {
		ToolBarItem button = new ToolBarItem(control, action instanceof HistoryActionDelegate ? SWT.RADIO : SWT.PUSH);
		ToolItem item = button.getItem();
		Runnable update = () -> {
			if (item.isDisposed()) {
				return;
			}
			item.setText(action.getText());
			item.setEnabled(action.isEnabled());
			if (action instanceof HistoryActionDelegate mode) {
				button.setSelection(mode.isSelected());
				item.setToolTipText(mode.getToolTip());
			}
			control.layout(true);
		};
		update.run();
		action.addChangeListener(update);
		item.addListener(SWT.Selection, e -> action.run());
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
