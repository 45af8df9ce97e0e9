/*
 * Supplies a default color and a color for a given list item.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;

public interface ColorSource {

	Color getColor();

	Color getColorFor(ListItem marker);

}
