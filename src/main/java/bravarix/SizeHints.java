package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Size hints for controls in grid layouts.
 */
public final class SizeHints {
	private SizeHints() {
	}

	/** The control takes the room left in its cell and never shrinks below the size. */
	public static void setMinimumSize(@NotNull Control control, @NotNull Point size) {
		// An existing GridData is reused so its other fields stay; otherwise a new one fills the
		// cell and takes spare room both ways.
		final GridData data = control.getLayoutData() instanceof GridData given ? given : new GridData(GridData.FILL, GridData.FILL, true, true);
		data.minimumWidth = size.x;
		data.minimumHeight = size.y;
		// Needed when the GridData was newly made.
		control.setLayoutData(data);
	}
}
