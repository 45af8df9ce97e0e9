package bravarix;

/**
 * The id of a commit or another object of a repository.
 */
public interface GitObjectId
{
	/**
	 * The id as 40 hex digits.
	 */
	String getName();

	/**
	 * GitObjectIds.format abbreviates this string, not getName.
	 */
	String asString();
}
