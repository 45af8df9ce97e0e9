/*
 * Fixed change-type constants, each with a one-letter code that toString returns and an ordinal
 * numbered in declaration order, from NEW at 0 through DELETED at 7.
 */
package bravarix;

public final class ChangeType
{
	public static final ChangeType NEW = new ChangeType("N");

	public static final ChangeType MODIFIED = new ChangeType("m");

	public static final ChangeType MODIFIED_STAGED = new ChangeType("M");

	public static final ChangeType RENAMED = new ChangeType("r");

	public static final ChangeType ADDED = new ChangeType("A");

	public static final ChangeType COPIED = new ChangeType("C");

	public static final ChangeType RENAMED_STAGED = new ChangeType("R");

	public static final ChangeType DELETED = new ChangeType("D");

	/**
	 * Has no initializer. An explicit = 0 would run after the constants above were built and reset
	 * the count.
	 */
	private static int instanceCount;

	private final String code;
	private final int ordinal;

	private ChangeType(String code)
	{
		this.code = code;
		this.ordinal = instanceCount++;
	}

	@Override
	public String toString() {
		return code;
	}
}
