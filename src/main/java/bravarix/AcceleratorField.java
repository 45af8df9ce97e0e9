package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled field that takes the accelerator the user presses: each key with its modifiers replaces the field's
 * accelerator and is told to the listeners. No key is typed into it; Enter and Esc are taken as keys too, not as the
 * dialog's buttons.
 */
public final class AcceleratorField extends PatternField
{
	/**
	 * Listeners are called on a copy, so one of them may add further listeners while it is called.
	 */
	private final List<Consumer<Accelerator>> listeners = new ArrayList<>();
	@Nullable
	private Accelerator accelerator;

	public AcceleratorField(@NotNull String label, @NotNull Composite parent)
	{
		super(label, false, parent);
		final Text text = getTextControl();
		text.addListener(SWT.Traverse, e -> {
			// Cancelling traversal keeps the dialog's default and cancel buttons from firing, and
			// the key still arrives as a KeyDown.
			if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE) {
				e.doit = false;
			}
		});
		text.addListener(SWT.KeyDown, e -> {
			// No key is ever typed into the text; a modifier pressed alone leaves the accelerator
			// unchanged.
			e.doit = false;
			final Accelerator pressed = Accelerator.of(e);
			if (pressed != null) {
				setAccelerator(pressed);
			}
		});
	}

	@Nullable
	public Accelerator getAccelerator()
	{
		return accelerator;
	}

	public void setAccelerator(@Nullable Accelerator accelerator)
	{
		this.accelerator = accelerator;
		// A null accelerator shows an empty field, and listeners are told null.
		setText(accelerator != null ? accelerator.getText() : "");
		for (Consumer<Accelerator> listener : new ArrayList<>(listeners)) {
			listener.accept(accelerator);
		}
	}

	public void addListener(@NotNull Consumer<Accelerator> listener)
	{
		listeners.add(listener);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		getTextControl().setEnabled(enabled);
	}

	/** Shows the accelerator again and takes the focus for the next key. */
	public void refresh()
	{
		setText(accelerator != null ? accelerator.getText() : "");
		getTextControl().setFocus();
	}
}
