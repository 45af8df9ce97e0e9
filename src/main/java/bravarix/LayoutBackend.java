package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the layout engine which elements an element links to (its parents in the history).
 */
public interface LayoutBackend {
	/**
	 * Must not return null; an element with no links gives an empty list.
	 */
	@NotNull
	List<?> parentsOf(@NotNull Object element);
}
