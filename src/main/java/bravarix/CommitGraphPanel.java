/*
 * Custom list control that shows commit graph rows and hands all layout, painting and row-to-text
 * work to a GraphRenderer. On each prepareRows it wraps the visible range in a GraphRowsView and
 * asks the renderer to lay out columns, and the result becomes the left inset. paintRows then
 * hands that same row model back to the renderer. Hit testing shifts x by the inset, and the
 * primary-modifier C shortcut copies the selected rows' text to the clipboard.
 */
package bravarix;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.gui.theme.ColorMapTheme;
import com.miratra.q.gui.theme.ControlThemes;

public class CommitGraphPanel extends CustomListControl
{
    /**
     * The 'C' key, combined with the platform's primary modifier.
     */
    private static final KeyStroke copyShortcut = KeyStroke.of(KeyModifier.PRIMARY, 'C');

    /**
     * Receives every layout, paint, reset and text-export call. The panel itself draws nothing.
     */
    private final GraphRenderer renderer;

    /**
     * Set by method "prepareRows".
     */
    private GraphRowModel rows;

    private boolean showRefs = true;

    /**
     * Determined in method "prepareRows".
     */
    private int leftInset;

    /**
     * Register colors, assumes to be in "graph." namespace.
     */
    public static void registerTheme(ColorMapTheme theme)
    {
        // Keys carry the full graph. prefix, matching the prefix under which the constructor
        // registers the control.
        theme.putSystemColor("graph.dot", SWT.COLOR_BLACK);
        theme.putSystemColor("graph.connector.available", SWT.COLOR_BLACK);
        theme.putColor("graph.connector.unavailable", GraphColors.silver);
        theme.putSystemColor("graph.connector.head", SWT.COLOR_BLACK);
        theme.putColor("graph.connector.canonical", GraphColors.lightBlue);
        theme.putColor("graph.connector.multiple", GraphColors.black);
        theme.putColor("graph.connector.other", GraphColors.silver);

        // The five numbered connector colors start from strong hues and go through makeColor with
        // lower saturation and brightness. For red, that is 0.5 and 0.9.
        theme.putColor("graph.connector.1", makeColor(255, 0, 32, 0.5, 0.9)); // weak red
        theme.putColor("graph.connector.2", makeColor(128, 255, 0, 0.6, 0.7)); // weak green
        theme.putColor("graph.connector.3", makeColor(0, 0, 255, 0.5, 1)); // weak blue
        theme.putColor("graph.connector.4", makeColor(255, 128, 0, 0.6, 0.95)); // weak orange
        theme.putColor("graph.connector.5", makeColor(0, 255, 255, 0.6, 0.6)); // weak cyan

        theme.putColor("graph.tag", new ColorFactory(255, 241, 191));

        theme.putColor("graph.branch.local", new ColorFactory(217, 255, 217));
        theme.putColor("graph.branch.remote", new ColorFactory(255, 255, 217));
        theme.putColor("graph.branch.auxiliary", new ColorFactory(230, 230, 255));
        theme.putColor("graph.branch.other", new ColorFactory(216, 216, 216));

        theme.putColor("graph.ref.border", ColorFactory.BORDER_COLOR);
        theme.putColor("graph.headarrow", new ColorFactory(64, 128, 64));

        theme.putColor("graph.truncatedRefs", new ColorFactory(216, 216, 216));

        theme.putSystemColor("graph.disabledForeground", SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
        theme.putSystemColor("graph.disabledBackground", SWT.COLOR_LIST_BACKGROUND);

        theme.putSystemColor("graph.text", SWT.COLOR_BLACK);
        theme.putSystemColor("graph.aheadForeground", SWT.COLOR_DARK_RED);
        theme.putSystemColor("graph.behindForeground", SWT.COLOR_DARK_GREEN);
        theme.putSystemColor("graph.dotOuterSelected", SWT.COLOR_LIST_SELECTION_TEXT);
        theme.putSystemColor("graph.connectorSelected", SWT.COLOR_LIST_SELECTION_TEXT);

        theme.putColor("graph.auxColumn.text", ColorFactory.TEXT_COLOR);
    }

    public CommitGraphPanel(Composite parent, GraphRenderer renderer)
    {
        super(parent);
        this.renderer = renderer;
        // "graph" prefix
        ControlThemes.register("graph", getControl());
    }

    /**
     * Translates x by the left inset before the lookup.
     */
    @Override
    public @Nullable RowHit getItemAt(int x, int y)
    {
        // Example: with a left inset of 20, a point at x=50 is looked up at x=30 in the base list.
        return super.getItemAt(x - leftInset, y);
    }

    protected void paintRow(GraphItem item, int index, PaintArea area, PaintMode damageMode)
    {
        renderer.paintRow(item, index, area, damageMode);
    }

    @Override
    protected void prepareRows(int firstIndex, int lastIndex, List displayElements, int w, int h, GC gc, Event event)
    {
        // Rebuilt on each call so that the model matches the first and last indexes being painted.
        this.rows = new GraphRowsView(this, firstIndex, lastIndex, displayElements);
        // The renderer's return value is stored as the inset that getItemAt subtracts from x.
        this.leftInset = renderer.layoutColumns(rows, w, h, showRefs, gc, event.display, event);
    }

    @Override
    protected void paintRows(List displayElements, Set selectedIndexes, int w, int h, int rowHeight, boolean focused, Color text, Color secondaryText, Color selectedText, Color selectionBackground, Color background, Color line, GC gc, Event event)
    {
        // An empty list leaves the renderer uncalled.
        if (displayElements.isEmpty()) {
            return;
        }
        // The start offset is always 0 here, and the row model is the one stored by the latest
        // prepareRows call.
        renderer.paintGraph(displayElements, rows, selectedIndexes, 0, w, h, rowHeight,
            focused, showRefs, text, secondaryText, selectedText, selectionBackground,
            background, line, gc, event.display, event);
    }

    @Override
    protected void reset()
    {
        renderer.reset();
    }

    /**
     * Enable copy to clipboard.
     */
    @Override
    public void handleKeyEvent(Event e)
    {
        // Acts only if no earlier handler cleared doit, and clearing it afterwards marks the key
        // as consumed. Any other key, or an event already marked handled, goes to the base class.
        if (e.doit && copyShortcut.matches(e)) {
            copyRowsToClipboard(e.display);
            e.doit = false;
        } else {
            super.handleKeyEvent(e);
        }
    }

    private void copyRowsToClipboard(Display display)
    {
        List<GraphItem> selected = getSelectedItems();
        // An empty selection leaves the clipboard untouched.
        if (selected.isEmpty()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        // Rows are appended in the order getSelectedItems returns them, and the renderer decides
        // each row's text and separators.
        for (GraphItem selectedRow : selected) {
            appendRowText(selectedRow, buf);
        }

        DisplayUtil.copyToClipboard(buf.toString(), display);
    }

    private void appendRowText(GraphItem rowEntry, StringBuilder out)
    {
        renderer.appendRowText(rowEntry, out);
    }

    private static ColorFactory makeColor(int r, int g, int b, double saturation, double brightness)
    {
        // The doubles are narrowed to float for ColorFactory.withSaturationAndBrightness, and the
        // resulting RGB is wrapped in a new ColorFactory.
        RGB converted = ColorFactory.withSaturationAndBrightness(new RGB(r, g, b), (float) saturation, (float) brightness);
        return new ColorFactory(converted);
    }

    @Override
    protected void paintItem(Object item, int index, PaintArea area, PaintMode damageMode)
    {
        // The base class passes rows as Object, so an element that is not a GraphItem throws
        // ClassCastException here.
        paintRow((GraphItem) item, index, area, damageMode);
    }
}
