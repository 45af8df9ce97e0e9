/*
 * Holds two objects of any type as one fixed value, so a method can return both at once; equality,
 * hash code and text all come from the two values.
 */
package bravarix;

import java.util.Objects;

/**
 * Two values returned together.
 */
public final class SelectionResult
{
	private final Object first;
	private final Object second;

	public SelectionResult(Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}

	public Object getFirst()
	{
		return first;
	}

	public Object getSecond()
	{
		return second;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Both values are compared with Objects.equals, so nulls match: (null, 1) equals (null,
		// 1), but (null, 1) does not equal (1, null).
		return obj instanceof SelectionResult && Objects.equals(first, ((SelectionResult)obj).first)
				&& Objects.equals(second, ((SelectionResult)obj).second);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(first, second);
	}

	@Override
	public String toString()
	{
		return "(" + first + ", " + second + ")";
	}
}
