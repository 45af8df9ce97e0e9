package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A labelled filter field above a list; each edit of its text is told to the listeners.
 */
public final class FilterBarFactory
{
	private final List<Consumer<String>> listeners = new ArrayList<>();
	private boolean visible;

	private FilterBarFactory()
	{
	}

	@NotNull
	public static FilterBarFactory create()
	{
		return new FilterBarFactory();
	}

	/** @param visible whether the bar is shown; a hidden bar filters nothing */
	@NotNull
	public Control createFilterBar(@NotNull String label, boolean visible, @NotNull Composite parent)
	{
		// Each new bar sets the visibility that isVisible reports. The listeners are shared by
		// every bar made here.
		this.visible = visible;
		final PatternField bar = new PatternField(label, false, parent);
		// Listeners get the bar's whole text after each edit, not just the change.
		bar.addModifyListener(() -> listeners.forEach(listener -> listener.accept(bar.getText())));
		bar.setVisible(visible);
		return bar;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void addFilterListener(@NotNull Consumer<String> listener)
	{
		listeners.add(listener);
	}
}
