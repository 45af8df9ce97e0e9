package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolTip;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source of changes for previous/next change (DiffNavigator): the changes of the view that shows them. A view that
 * shows changes hands itself in with {@link #show}; the source has changes while that view holds the focus.
 */
public class Branches {
	private final List<FocusListener> listeners = new ArrayList<>();
	@Nullable
	private Control view;
	@Nullable
	private IntPredicate stepper;

	/** The focus listener also hears the focus of every view shown later. */
	public void addListener(@NotNull FocusListener listener) {
		listeners.add(listener);
		if (view != null) {
			view.addFocusListener(listener);
		}
	}

	/**
	 * Makes the view's changes this source's: the stepper moves the view's current change by -1 or 1 and answers
	 * false when there is no change in that direction.
	 */
	public void show(@NotNull Control view, @NotNull IntPredicate stepper) {
		this.view = view;
		this.stepper = stepper;
		// Attaches every registered listener to the new view; listeners stay on earlier views too.
		listeners.forEach(view::addFocusListener);
	}

	/** Whether the view of this source holds the focus. */
	public boolean hasChanges() {
		if (view == null || view.isDisposed()) {
			return false;
		}
		// Walks up from the focused control, so focus in any child of the view counts. No focused
		// control gives false.
		for (Control c = view.getDisplay().getFocusControl(); c != null; c = c.getParent()) {
			if (c == view) {
				return true;
			}
		}
		return false;
	}

	/**
	 * False until a view has been shown.
	 */
	public boolean moveTo(int direction) {
		return stepper != null && stepper.test(direction);
	}

	/** Tells the user at the view that there is no change in the direction. */
	public void notifyEnd(int direction, @NotNull String message) {
		if (view == null || view.isDisposed()) {
			return;
		}
		ToolTip tip = new ToolTip(view.getShell(), SWT.ICON_INFORMATION);
		tip.setMessage(message);
		Point size = view.getSize();
		// Top centre for a negative direction, bottom centre otherwise. With a 200x100 view, -1
		// gives (100, 0) and 1 gives (100, 100), both converted to display coordinates.
		tip.setLocation(view.toDisplay(size.x / 2, direction < 0 ? 0 : size.y));
		tip.setAutoHide(true);
		tip.setVisible(true);
	}
}
