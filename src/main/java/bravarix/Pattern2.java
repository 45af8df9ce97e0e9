package bravarix;

/**
 * A filter over names.
 */
public interface Pattern2
{
	boolean matches(String name);
}
