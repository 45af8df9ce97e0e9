/*
 * Resolves a fixed set of graph colors from theme keys once, in the constructor, and answers the
 * color queries of GraphColorScheme from them. The disabled state is checked before any subclass
 * hook: row, text and arrow queries then give the disabled foreground color, and node queries give
 * the disabled background color. Subclasses draw rows through drawRow and choose per-marker colors
 * through getMarkerColor. getBackground is not implemented here, so concrete subclasses must
 * provide it.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractGraphColorScheme implements GraphColorScheme {

	private final Color headArrowColor;
	private final Color disabledBackgroundColor;
	private final Color disabledForegroundColor;
	private final Color selectedDotColor;
	private final Color textColor;
	private final Color aheadColor;
	private final Color behindColor;
	
	protected AbstractGraphColorScheme(@NotNull final ThemeColorLookup themeColors) {
		headArrowColor = themeColors.getThemeColor("graph.headarrow");
		disabledBackgroundColor = themeColors.getThemeColor("graph.disabledBackground");
		disabledForegroundColor = themeColors.getThemeColor("graph.disabledForeground");
		selectedDotColor = themeColors.getThemeColor("graph.dotOuterSelected");
		textColor = themeColors.getThemeColor("graph.text");
		aheadColor = themeColors.getThemeColor("graph.aheadForeground");
		behindColor = themeColors.getThemeColor("graph.behindForeground");
	}

	@Override
	public final void paint(
			final GraphRange range,
			final List markers,
			final boolean active,
			final boolean clickable,
			final ColorSink sink) {
		// drawRow runs first, so for a row that can't be clicked the last color sent to the sink
		// is the disabled foreground, whatever drawRow set.
		drawRow(range, markers, active, sink);
		if (!clickable) {
			sink.setColor(disabledForegroundColor);
		}
	}


	@Override
	public final @NotNull Color getRowColor(
			final @NotNull GraphCommit commit,
			final boolean selected,
			final boolean enabled) {
		if (!enabled) {
			return disabledForegroundColor;
		}

		return getDefaultDotColor(commit, selected);
	}


	@Override
	public final @NotNull Color getNodeColor(
			final @NotNull GraphCommit commit,
			final @NotNull ListItem marker,
			final boolean enabled) {
		if (!enabled) {
			return disabledBackgroundColor;
		}

		return getMarkerColor(marker);
	}


	@Override
	public @Nullable Color getBackgroundColor(final @NotNull GraphCommit commit, final boolean enabled) {
		// Null means no special background; by default that holds for every commit and state.
		return null;
	}


	@Override
	public final @NotNull Color getTextColor(final @NotNull GraphCommit commit, final boolean enabled) {
		return enabled 
				? textColor
				: disabledForegroundColor;
	}


	@Override
	public final @NotNull Color getArrowColor(final boolean enabled) {
		return enabled 
				? headArrowColor
				: disabledForegroundColor;
	}


	@Override
	public final @NotNull Color getDisabledBackgroundColor() {
		return disabledBackgroundColor;
	}

	@Override
	public @NotNull Color getAheadColor() {
		return aheadColor;
	}

	@Override
	public @NotNull Color getBehindColor() {
		return behindColor;
	}

	protected abstract void drawRow(
			final GraphRange range,
			final List<GraphCommit> markers,
			final boolean active,
			final ColorSink sink);

	protected abstract @NotNull Color getMarkerColor(final @NotNull ListItem marker);

	/**
	 * A selected commit gets the selected-dot color. Otherwise the one-argument overload decides;
	 * subclasses can override it, and by default it returns the same color.
	 */
	protected Color getDefaultDotColor(final @NotNull GraphCommit commit, final boolean selected) {
		if (selected) {
			return selectedDotColor;
		}

		return getDefaultDotColor(commit);
	}

	protected @NotNull Color getDefaultDotColor(final @NotNull GraphCommit commit) {
		return selectedDotColor;
	}

}
