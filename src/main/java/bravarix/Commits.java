package bravarix;

/**
 * The third source of changes for previous/next change (see {@link ChangeSource}).
 */
public class Commits extends ChangeSource {
	public boolean move(int direction) {
		return moveTo(direction);
	}
}
