package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * An edge between two rows of the graph. It leaves the source row, runs down the given lane and
 * joins the target row in the target's column.
 */
public class GraphRange {
	private final GraphCommit source;
	private final GraphCommit target;
	private final int lane;

	/**
	 * Made by the layout engine. The lane is a lane index, and the source row always lies above
	 * the target row.
	 */
	GraphRange(@NotNull GraphCommit source, @NotNull GraphCommit target, int lane) {
		this.source = source;
		this.target = target;
		this.lane = lane;
	}

	public GraphCommit getSource() {
		return source;
	}

	public GraphCommit getTarget() {
		return target;
	}

	public int getLane() {
		return lane;
	}
}
