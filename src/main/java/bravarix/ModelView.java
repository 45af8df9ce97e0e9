package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A view that shows a part of the view model and is updated from it.
 */
public interface ModelView {
	@NotNull
	Control createControl(@NotNull Composite parent);

	void updateFromModel(@NotNull ViewModel model);

	/**
	 * True once the view's control is gone. Updating the view is then pointless.
	 */
	boolean isDisposed();
}
