package bravarix;

public final class LayoutLanes {
	private LayoutLanes() {
	}

	/**
	 * Fresh lane state: all lanes free.
	 */
	public static LayoutState defaultLanes() {
		// Each call returns a new state, so two runs never share a lane list.
		return new LayoutState();
	}
}
