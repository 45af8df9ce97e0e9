package bravarix;

/**
 * The third source of changes for previous/next change (see {@link Branches}).
 */
public class Commits extends Branches {
	/**
	 * Public entry to moveTo, with the direction passed unchanged.
	 */
	public boolean move(int direction) {
		return moveTo(direction);
	}
}
