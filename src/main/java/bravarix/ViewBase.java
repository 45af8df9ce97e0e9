package bravarix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view of the window: binds actions, delegates and panels to keys and gives a bound action with an id its
 * accelerator from the store, again whenever the view's options are refreshed.
 */
public abstract class ViewBase {
	private final String id;
	private final AcceleratorStore accelerators;
	/**
	 * Insertion order is kept, so a refresh applies accelerators in bind order. Binding a key
	 * again replaces its target.
	 */
	private final Map<ViewKey, Object> bindings = new LinkedHashMap<>();
	private final List<ViewKey> panels = new ArrayList<>();

	protected ViewBase(@NotNull String name, @NotNull ViewOptions options, @NotNull AcceleratorStore accelerators) {
		this.id = name;
		this.accelerators = accelerators;
		// On every refresh, each bound action's accelerator is read again from the store.
		options.addListener(() -> bindings.values().forEach(this::applyAccelerator));
	}

	@NotNull
	public String getId() {
		return id;
	}

	protected void bind(@NotNull ViewKey key, @NotNull Object target) {
		bindings.put(key, target);
		// The key records the target under this view's id, so views sharing a static key keep
		// separate bindings.
		key.addAction(id, target);
		applyAccelerator(target);
	}

	/** Binds a panel of the window: a control factory, a dock panel or an action of the menu bar. */
	protected void addPanel(@NotNull ViewKey key, @NotNull Object panel) {
		bind(key, panel);
		// The same key added twice is listed twice, while the binding keeps only the last panel.
		panels.add(key);
	}

	/** What this view bound to the key, or null. */
	@Nullable
	public Object getBinding(@NotNull ViewKey key) {
		return bindings.get(key);
	}

	@NotNull
	public List<ViewKey> getPanels() {
		// This is the view's own list, not a copy.
		return panels;
	}

	private void applyAccelerator(Object target) {
		// Targets that are not actions, and actions without an id, are left unchanged.
		if (target instanceof Action action && action.getId() != null) {
			action.setAccelerator(accelerators.resolve(action.getId(), null));
		}
	}

	/**
	 * Adds a menu to the menu bar with an item for each action (null for a separator), showing the action's text and
	 * accelerator and following its changes.
	 */
	public static Menu createMenu(@NotNull Menu bar, @NotNull String title, @NotNull Action... actions) {
		MenuItem header = new MenuItem(bar, SWT.CASCADE);
		header.setText(Translator.translate(title, ElementKind.menu, bar.getShell()));
		Menu menu = new Menu(header);
		header.setMenu(menu);
		for (Action action : actions) {
			if (action == null) {
				new MenuItem(menu, SWT.SEPARATOR);
				continue;
			}
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			// Reads the action's current state on each run, and does nothing once the item is
			// disposed.
			Runnable update = () -> {
				if (item.isDisposed()) {
					return;
				}
				Accelerator accelerator = action.getAccelerator();
				String text = Translator.translate(action.getText(), ElementKind.menuItem, bar.getShell());
				// The text after the tab is shown in the menu's accelerator column; without an
				// accelerator it is empty.
				item.setText(text + '\t' + (accelerator != null ? accelerator.getText() : ""));
				// Modifiers ORed with the key code is SWT's accelerator form; 0 removes it.
				item.setAccelerator(accelerator != null ? accelerator.getModifiers() | accelerator.getKeyCode() : 0);
				item.setEnabled(action.isEnabled());
			};
			update.run();
			action.addChangeListener(update);
			// the state of an action that tells no one of its changes is read again when the menu shows
			menu.addListener(SWT.Show, e -> update.run());
			item.addListener(SWT.Selection, e -> action.run());
			item.setData(action);
		}
		return menu;
	}

	public abstract Control createControl(Shell shell);
}
