package bravarix;

/**
 * Gives the key under which an object is known.
 */
abstract class Keyer<T> {
	/**
	 * The subclass decides the key for each object.
	 */
	protected abstract String keyOf(T o);
}
