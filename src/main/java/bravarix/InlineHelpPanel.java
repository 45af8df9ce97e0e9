/*
 * Holds the two composites InlineHelps.create builds: the outer one, which the view lays out, and
 * the content one inside it, where the view puts its widgets.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A view's content below its inline help (see {@link InlineHelps}).
 */
public final class InlineHelpPanel {
	private final Composite control;
	private final Composite content;

	InlineHelpPanel(@NotNull Composite control, @NotNull Composite content) {
		this.control = control;
		this.content = content;
	}

	@NotNull
	public Composite getContent() {
		return content;
	}

	@NotNull
	public Control getControl() {
		return control;
	}
}
