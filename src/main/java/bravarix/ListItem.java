package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of a label list, such as a ref label on a graph row.
 */
public interface ListItem {
	default boolean isExpandable() {
		return false;
	}

	default boolean isSelected() {
		return false;
	}

	@Nullable
	default LabelStyle style() {
		return null;
	}

	default boolean isEnabled() {
		return true;
	}

	@NotNull
	String displayName();

	/**
	 * Defaults to the display name; override it to sort items apart from how they read.
	 */
	@NotNull
	default String sortKey() {
		return displayName();
	}
}
