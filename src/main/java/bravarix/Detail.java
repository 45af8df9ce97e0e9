package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A line of detail text shown for a row (as its tooltip).
 */
public final class Detail {
	private final String text;

	public Detail(@NotNull String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
