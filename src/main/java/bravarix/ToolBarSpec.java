package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The entries of a toolbar in their order: view keys, whose bindings become buttons, and separators (a Boolean: true
 * for a line, false for a gap).
 */
public final class ToolBarSpec {
	/**
	 * Package-visible so ToolBarPanel reads it; fill expects only ViewKey and Boolean entries.
	 */
	final List<Object> entries = new ArrayList<>();

	public void add(@NotNull ViewKey key) {
		entries.add(key);
	}

	public void addSeparator(boolean line) {
		entries.add(line);
	}
}
