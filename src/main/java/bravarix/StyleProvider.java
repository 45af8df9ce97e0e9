/*
 * Maps a graph element to the ref style it is drawn with.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface StyleProvider {
	@NotNull
	RefStyle getStyle(@NotNull GraphElement element);
}
