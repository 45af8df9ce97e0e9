/*
 * Decides which style a graph element's ref label is drawn with.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface RefColorProvider {
	@NotNull
	RefStyle styleFor(@NotNull GraphElement element);
}
