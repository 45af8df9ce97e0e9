package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Assigns lanes to the rows of the graph. Rows are taken in order; each row takes the lane that
 * waits for it (or the leftmost free lane), and every link to a row further down runs in a lane
 * until that row is reached: the first link continues the row's lane, the others open new lanes or
 * join a lane already waiting for the same row. Links go from an element to its parents and to its
 * children, whichever lie further down, so newest-first and oldest-first orders both work.
 */
public class GraphLayoutEngine {
	private final LayoutGraph graph;
	private final LayoutState state;
	private final LayoutBackend backend;

	public GraphLayoutEngine(LayoutGraph graph, LayoutState state, LayoutBackend backend) {
		this.graph = graph;
		this.state = state;
		this.backend = backend;
	}

	public void layout(LayoutItems items) {
		List<?> elements = items.elements;
		List<GraphCommit> rows = new ArrayList<>(elements.size());
		// Child lists come from the parent links, so in oldest-first order a row can also link
		// down to its children.
		Map<Object, List<Object>> children = new HashMap<>();
		for (Object element : elements) {
			GraphCommit node = new GraphCommit(rows.size(), element);
			rows.add(node);
			graph.nodes.put(element, node);
		}
		for (Object element : elements) {
			for (Object parent : backend.parentsOf(element)) {
				children.computeIfAbsent(parent, k -> new ArrayList<>()).add(element);
			}
		}
		// Heads get the leftmost lanes, in row order.
		for (Object element : elements) {
			if (graph.heads.contains(element)) {
				state.claim(element);
			}
		}
		// A lane holds the element it waits for; null marks a free lane.
		List<Object> lanes = state.lanes;
		for (GraphCommit node : rows) {
			Object element = node.getItem();
			int column = -1;
			for (int i = 0; i < lanes.size(); i++) {
				if (lanes.get(i) == element) {
					if (column < 0) {
						column = i;
					}
					// Further lanes waiting for this row end here.
					lanes.set(i, null);
				}
			}
			// No lane waits for this row, so the claimed lane is freed at once and the row's first
			// link can continue in it.
			if (column < 0) {
				column = state.claim(element);
				lanes.set(column, null);
			}
			node.setColumn(column);

			List<Object> links = new ArrayList<>(backend.parentsOf(element));
			links.addAll(children.getOrDefault(element, List.of()));
			for (Object link : links) {
				GraphCommit target = graph.nodes.get(link);
				// Links to elements outside the rows, or to rows above, draw no edge; edges only
				// run downward.
				if (target == null || target.getRow() <= node.getRow()) {
					continue;
				}
				// A lane already waiting for the target is shared, so two links to one row merge.
				int lane = lanes.indexOf(link);
				if (lane < 0) {
					// Only the first new link continues the row's column; later ones find it taken
					// and claim a lane.
					if (lanes.get(column) == null) {
						lane = column;
						lanes.set(lane, link);
					} else {
						lane = state.claim(link);
					}
				}
				node.getEdges().add(new GraphRange(node, target, lane));
			}
		}
		items.displayElements = rows;
	}
}
