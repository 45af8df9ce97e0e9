package bravarix;

/**
 * Names a commit: by a ref name (NamedRef) or by its id (DirectRef).
 */
public interface RefSource
{
	/**
	 * The name the commit is reached by, which depends on the kind of source.
	 */
	String getName();

	String describe();
}
