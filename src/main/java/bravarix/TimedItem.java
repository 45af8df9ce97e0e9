package bravarix;

/**
 * An item ordered by time in the log graph.
 */
public interface TimedItem {
	/**
	 * The value the log graph compares when it orders items.
	 */
	long getTime();
}
