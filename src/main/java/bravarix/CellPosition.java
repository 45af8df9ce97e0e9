package bravarix;

/**
 * Where in a graph cell a connector ends, from the top of the row in thirds of a row.
 */
public enum CellPosition {
	TOP(0),
	UPPER(1),
	LOWER(2),
	BOTTOM(3);

	private final int verticalOffset;

	CellPosition(int verticalOffset) {
		this.verticalOffset = verticalOffset;
	}

	public int getVerticalOffset() {
		return verticalOffset;
	}
}
