package bravarix;

/**
 * A filter over names.
 */
public interface NameFilter
{
	/**
	 * True keeps the name.
	 */
	boolean matches(String name);
}
