package bravarix;

/**
 * Told that something changed, e.g. the selected page of a tab folder.
 */
@FunctionalInterface
public interface ChangeListener
{
	/**
	 * @param source what changed
	 */
	void notifyChanged(Object source);
}
