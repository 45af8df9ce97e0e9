package bravarix;

/**
 * Space on the four sides of something.
 */
public final class Margins
{
	public int left;
	public int right;
	public int top;
	public int bottom;

	/**
	 * Sets the horizontal (left and right) and vertical (top and bottom) space.
	 */
	public void set(int horizontal, int vertical)
	{
		// Left always equals right and top equals bottom here. Set the fields directly for uneven
		// sides.
		left = right = horizontal;
		top = bottom = vertical;
	}
}
