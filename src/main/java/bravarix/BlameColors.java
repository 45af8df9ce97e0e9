package bravarix;

import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives each repository a colour of its own, the same on every run.
 */
public final class BlameColors {
	@NotNull
	public LineColor getColor(@Nullable RepoPath path) {
		if (path == null) {
			// Without a repository, the colour is a fixed mid grey.
			return new LineColor(new RGB(128, 128, 128));
		}
		// floorMod keeps a negative hash in 0 to 359, so -30 gives 330; String.hashCode is the
		// same on every run.
		final float hue = Math.floorMod(path.getPath().toString().hashCode(), 360);
		return new LineColor(new RGB(hue, 0.6f, 0.7f));
	}
}
