package bravarix;

/**
 * Holds a PatternSpec and Target together with no equality defined, so instances compare by identity.
 */
class Pair
{
	final PatternSpec left;

	final Target right;

	Pair(PatternSpec left, Target right)
	{
		this.left = left;
		this.right = right;
	}
}
