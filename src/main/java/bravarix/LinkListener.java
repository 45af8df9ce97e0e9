package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the link ids of a view: following one, and the menu entries for one.
 */
public interface LinkListener {
	void onEvent(@NotNull String id, @Nullable Object input);

	/**
	 * Returns null when the id has no value.
	 */
	@Nullable
	String getValue(@NotNull String id);

	/**
	 * Puts the entries for the link into menu, with control as the owner of the click.
	 */
	void onCommand(@NotNull String id, @Nullable Object input, @NotNull MenuBuilder menu, @NotNull Control control);
}
