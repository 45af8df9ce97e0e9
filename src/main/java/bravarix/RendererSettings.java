package bravarix;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * What the rows of a graph are painted with: the colour scheme, the lane width and the date format.
 */
public final class RendererSettings {
	private final GraphColorScheme colorScheme;
	/**
	 * Pixels per lane; RowRenderer multiplies it by the lane count and adds half a lane.
	 */
	private final int laneWidth;
	/**
	 * A DateFormat is not thread-safe, so use it from one thread at a time.
	 */
	private final DateFormat dateFormat;

	public RendererSettings(@NotNull GraphColorScheme colorScheme, int laneWidth, @NotNull DateFormat dateFormat) {
		this.colorScheme = colorScheme;
		this.laneWidth = laneWidth;
		this.dateFormat = dateFormat;
	}

	@NotNull
	public GraphColorScheme getColorScheme() {
		return colorScheme;
	}

	public int getLaneWidth() {
		return laneWidth;
	}

	@NotNull
	public DateFormat getDateFormat() {
		return dateFormat;
	}
}
