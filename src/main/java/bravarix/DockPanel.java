package bravarix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the controls of a layout node with a sash bar between each two, by which the user resizes them. With
 * SWT.HORIZONTAL the controls lie side by side, with SWT.VERTICAL one above the other. Each control's share of the
 * space follows the size it was added with, and then where the user drags the sashes.
 */
public final class DockPanel extends Composite {
    private final int orientation;
    private final int sashStyle;
    private final Map<Control, Integer> sizes = new LinkedHashMap<>();
    private final List<Sash> sashes = new ArrayList<>();

    public DockPanel(@NotNull Composite parent, int style) {
        super(parent, SWT.NONE);
        // Only the HORIZONTAL bit is kept; anything else means one above the other.
        orientation = style & SWT.HORIZONTAL;
        // The sash lies across the slots' direction: side-by-side slots need vertical bars. SMOOTH
        // is passed on.
        sashStyle = (orientation != 0 ? SWT.VERTICAL : SWT.HORIZONTAL) | (style & SWT.SMOOTH);
        setLayout(new Layout() {
            @Override
            protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
                Point size = new Point(0, 0);
                for (Control control : getSlots()) {
                    Point child = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
                    size = horizontal() ? new Point(size.x + child.x, Math.max(size.y, child.y)) : new Point(Math.max(size.x, child.x), size.y + child.y);
                }
                // Given hints win over the summed size of the children.
                return new Point(wHint != SWT.DEFAULT ? wHint : size.x, hHint != SWT.DEFAULT ? hHint : size.y);
            }

            @Override
            protected void layout(Composite composite, boolean flushCache) {
                layoutSlots();
            }
        });
    }

    /**
     * @return SWT.HORIZONTAL or SWT.VERTICAL
     */
    public int getOrientation() {
        return orientation != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
    }

    /**
     * Adds the control, a child of this panel, as the last slot with the given share of the space.
     */
    public void add(@NotNull Control control, int size) {
        // Sizes are relative weights, at least 1. Adding a control again changes its weight but
        // keeps its place in the order.
        sizes.put(control, Math.max(1, size));
    }

    /**
     * Lays the slots out now, so that their sizes are current.
     */
    public void prepareLayout() {
        layoutSlots();
    }

    /**
     * @return the width (side by side) or height of the control's slot
     */
    public int getSlotSize(@NotNull Control control) {
        Point size = control.getSize();
        return horizontal() ? size.x : size.y;
    }

    private boolean horizontal() {
        return orientation != 0;
    }

    private List<Control> getSlots() {
        List<Control> slots = new ArrayList<>();
        for (Control control : sizes.keySet()) {
            // Hidden or disposed controls take no space and get no sash.
            if (!control.isDisposed() && control.getVisible()) {
                slots.add(control);
            }
        }
        return slots;
    }

    private void layoutSlots() {
        List<Control> slots = getSlots();
        // Sashes disposed elsewhere are dropped before counting.
        sashes.removeIf(Sash::isDisposed);
        // n slots need n - 1 sashes.
        while (sashes.size() < slots.size() - 1) {
            Sash sash = new Sash(this, sashStyle);
            sash.addListener(SWT.Selection, event -> dragSash(sash, event.x, event.y));
            sashes.add(sash);
        }
        // Math.max keeps the target at 0 when there are no slots.
        while (sashes.size() > Math.max(0, slots.size() - 1)) {
            sashes.remove(sashes.size() - 1).dispose();
        }
        Rectangle area = getClientArea();
        // All sashes share one style, so the first sash's size stands for all.
        Point sashSize = sashes.isEmpty() ? new Point(0, 0) : sashes.get(0).computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int sashExtent = horizontal() ? sashSize.x : sashSize.y;
        // The space left for the slots: a width of 600 with two 3-pixel sashes leaves 594.
        int space = Math.max(0, (horizontal() ? area.width : area.height) - sashExtent * sashes.size());
        long total = 0;
        for (Control control : slots) {
            total += sizes.get(control);
        }
        int position = horizontal() ? area.x : area.y;
        int used = 0;
        for (int i = 0; i < slots.size(); i++) {
            Control control = slots.get(i);
            // The last slot takes the rest, so rounding leaves no gap: 100 pixels with weights 1,
            // 1, 1 give 33, 33, 34.
            int extent = i == slots.size() - 1 ? space - used : (int) (space * sizes.get(control) / total);
            used += extent;
            setSlotBounds(control, position, extent, area);
            position += extent;
            // There is no sash after the last slot.
            if (i < sashes.size()) {
                setSlotBounds(sashes.get(i), position, sashExtent, area);
                position += sashExtent;
            }
        }
    }

    private void setSlotBounds(Control control, int position, int extent, Rectangle area) {
        if (horizontal()) {
            control.setBounds(position, area.y, Math.max(0, extent), area.height);
        } else {
            control.setBounds(area.x, position, area.width, Math.max(0, extent));
        }
    }

    /**
     * Moves the sash to the dragged position, keeping a few pixels for the two slots beside it, and keeps the slots'
     * sizes from now on.
     */
    private void dragSash(Sash sash, int x, int y) {
        List<Control> slots = getSlots();
        int index = sashes.indexOf(sash);
        // The sash or the slots may have changed since the drag started.
        if (index < 0 || index + 1 >= slots.size()) {
            return;
        }
        Rectangle before = slots.get(index).getBounds();
        Rectangle after = slots.get(index + 1).getBounds();
        int start = horizontal() ? before.x : before.y;
        int both = horizontal() ? before.width + after.width : before.height + after.height;
        // Keeps at least 20 pixels for each of the two slots: with 300 pixels between them, a drag
        // to 5 stops at 20.
        int first = Math.max(20, Math.min(both - 20, (horizontal() ? x : y) - start));
        for (Control control : slots) {
            // Current pixel sizes become the weights, so the other slots keep their size after the
            // drag.
            sizes.put(control, Math.max(1, getSlotSize(control)));
        }
        sizes.put(slots.get(index), Math.max(1, first));
        // The dragged pair shares its combined pixels, so the total does not change.
        sizes.put(slots.get(index + 1), Math.max(1, both - first));
        layoutSlots();
    }
}
