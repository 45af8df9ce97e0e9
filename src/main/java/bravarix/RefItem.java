package bravarix;

/**
 * A log-graph item; prepared once before it is laid out.
 */
public interface RefItem extends TimedItem {
	/**
	 * Layout may rely on what this sets up, so it must run first.
	 */
	void prepare();
}
