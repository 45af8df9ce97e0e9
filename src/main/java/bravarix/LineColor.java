package bravarix;

import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;

/**
 * The colour that marks a repository's lines.
 */
public final class LineColor {
	private final RGB rgb;

	/**
	 * Never null, so callers of getRgb need no fallback colour.
	 */
	public LineColor(@NotNull RGB rgb) {
		this.rgb = rgb;
	}

	@NotNull
	public RGB getRgb() {
		return rgb;
	}
}
