package bravarix;

/**
 * Range checks of numbers.
 */
public final class RangeChecks
{
	private RangeChecks()
	{
	}

	/** Whether lo <= value <= hi. */
	public static boolean inRange(int lo, int value, int hi)
	{
		return lo <= value && value <= hi;
	}
}
