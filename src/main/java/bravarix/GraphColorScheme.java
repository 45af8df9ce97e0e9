/*
 * Contract for graph coloring. paint sends colors and lanes for a range of rows to a ColorSink,
 * and the getters give per-commit colors for nodes, rows, text, arrows and backgrounds, most of
 * them depending on an enabled flag. Only getBackgroundColor may return null.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphColorScheme {
	
	void paint(
			final GraphRange range,
			final List markers,
			final boolean enabled,
			final boolean clickable,
			final ColorSink sink);
	
	@NotNull
	Color getNodeColor(
			final @NotNull GraphCommit commit,
			final @NotNull ListItem marker,
			final boolean enabled);
	
	@NotNull
	Color getBackground();
	
	@NotNull
	Color getTextColor(
			final @NotNull GraphCommit commit,
			final boolean enabled);
	
	@NotNull
	Color getRowColor(
			final @NotNull GraphCommit commit,
			final boolean selected,
			final boolean enabled);
	
	@NotNull
	Color getArrowColor(final boolean enabled);
	
	@NotNull
	Color getDisabledBackgroundColor();
	
	@Nullable
	Color getBackgroundColor(
			final @NotNull GraphCommit commit,
			final boolean enabled);
	
	@NotNull
	Color getAheadColor();
	
	@NotNull
	Color getBehindColor();

}
