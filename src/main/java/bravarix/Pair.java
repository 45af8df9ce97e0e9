package bravarix;

/**
 * Holds a RefSpec and Target together with no equality defined, so instances compare by identity.
 */
class Pair
{
	final RefSpec left;

	final Target right;

	Pair(RefSpec left, Target right)
	{
		this.left = left;
		this.right = right;
	}
}
