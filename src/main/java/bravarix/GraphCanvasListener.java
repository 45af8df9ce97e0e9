/*
 * Declares callbacks for drawing lanes and connectors and for applying a transform or translation
 * to the canvas.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GraphCanvasListener
{
    void drawLanes(LayoutState cache, List rows);

    void drawConnector(@NotNull GraphConnector connector, @NotNull GraphCellLayout layout);

    void transform(float[] e);

    void translate(float xDiff, float yDiff);
}
