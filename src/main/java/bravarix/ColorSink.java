/*
 * Receives the color and lane chosen while painting graph rows.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;

public interface ColorSink {

	void setColor(Color color);

	void setLane(int lane);

}
