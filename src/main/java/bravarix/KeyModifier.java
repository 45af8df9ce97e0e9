package bravarix;

import org.eclipse.swt.SWT;

/**
 * Modifier masks for key strokes.
 */
public final class KeyModifier {
	/** Command on macOS, Ctrl elsewhere. */
	public static final int PRIMARY = SWT.MOD1;

	/**
	 * Holds constants only, so it has no instances.
	 */
	private KeyModifier() {
	}
}
