/*
 * A single-method hook that turns one value into another.
 */
package bravarix;

public interface ValueConverter
{
	Object convert(Object value);
}
