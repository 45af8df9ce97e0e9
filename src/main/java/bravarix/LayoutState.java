package bravarix;

import java.util.ArrayList;
import java.util.List;

/**
 * The lanes of a layout run: each lane waits for the element it leads to, or is free (null).
 */
public class LayoutState {
	final List<Object> lanes = new ArrayList<>();

	/**
	 * Puts the element in the leftmost free lane and returns that lane.
	 */
	int claim(Object awaited) {
		// The lowest freed lane is reused so lanes stay compact. The list grows by one only when
		// no lane is null.
		int free = lanes.indexOf(null);
		if (free < 0) {
			lanes.add(awaited);
			return lanes.size() - 1;
		}
		lanes.set(free, awaited);
		return free;
	}
}
