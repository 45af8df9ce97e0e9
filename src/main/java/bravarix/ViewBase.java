package bravarix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view of the window: binds actions, delegates and panels to keys and gives the bound actions their accelerators
 * from the store, again each time the shared options are refreshed (after the accelerators were customized).
 */
public abstract class ViewBase {
	private final String id;
	private final AcceleratorStore accelerators;
	private final Map<ViewKey, Object> bindings = new LinkedHashMap<>();
	private final List<ViewKey> panels = new ArrayList<>();

	protected ViewBase(@NotNull String name, @NotNull ViewOptions options, @NotNull AcceleratorStore accelerators) {
		this.id = name;
		this.accelerators = accelerators;
		options.addListener(this::applyAccelerators);
	}

	@NotNull
	public String getId() {
		return id;
	}

	protected void bind(@NotNull ViewKey key, @NotNull Object target) {
		bindings.put(key, target);
		key.addAction(id, target);
		if (target instanceof Action action) {
			applyAccelerator(action);
		}
	}

	/** Binds a panel of the window: a control factory, a dock panel or an action of the menu bar. */
	protected void addPanel(@NotNull ViewKey key, @NotNull Object panel) {
		bind(key, panel);
		panels.add(key);
	}

	/** What this view bound to the key, or null. */
	@Nullable
	public Object getBinding(@NotNull ViewKey key) {
		return bindings.get(key);
	}

	@NotNull
	public List<ViewKey> getPanels() {
		return panels;
	}

	/** Applies the accelerator from the store to the action and binds it to this view, so a refresh reaches it. */
	public void addAction(@NotNull ViewKey key, @NotNull Action action) {
		bind(key, action);
	}

	public void applyAccelerators() {
		for (Object target : bindings.values()) {
			if (target instanceof Action action) {
				applyAccelerator(action);
			}
		}
	}

	private void applyAccelerator(Action action) {
		if (action.getId() != null) {
			action.setAccelerator(accelerators.resolve(action.getId(), null));
		}
	}

	public abstract Control createControl(Shell shell);
}
