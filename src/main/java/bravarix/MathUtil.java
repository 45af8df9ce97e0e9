package bravarix;

/**
 * Number checks.
 */
public final class MathUtil
{
	private MathUtil()
	{
	}

	/**
	 * @return whether min &lt;= value &lt;= max
	 */
	public static boolean isBetween(long min, long value, long max)
	{
		// Both bounds are inclusive. When min is greater than max, this is always false.
		return min <= value && value <= max;
	}
}
