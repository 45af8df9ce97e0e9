package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out the controls of a panel in a grid of three columns, row by row in the order they are added, whatever
 * order they were created in.
 */
public final class GridLayoutBuilder
{
	private static final int COLUMNS = 3;
	private static final int SPACING = 6;

	private final Composite panel;
	/**
	 * Starts at three columns; addGap replaces the count with two plus the gaps defined.
	 */
	private final GridLayout layout = new GridLayout(COLUMNS, false);
	private Control last;
	private int column;
	private int definedColumns;

	private GridLayoutBuilder(Composite panel)
	{
		this.panel = panel;
	}

	@NotNull
	public static GridLayoutBuilder create(@NotNull Composite panel)
	{
		return new GridLayoutBuilder(panel);
	}

	/** Gives the panel the grid, without margins and spacing until they are set. */
	public void beginLayout()
	{
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		panel.setLayout(layout);
	}

	/** Gives the panel the grid without margins. */
	public void noMargins()
	{
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
	}

	/** Gives the panel the grid without spacing. */
	public void noSpacing()
	{
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		panel.setLayout(layout);
	}

	/**
	 * Adds a column for a button of a button row; with {@link #addGap()}s between them the panel has a label and a field
	 * column before them.
	 */
	public void addSpacer()
	{
		addGap();
	}

	/** Adds a column between two button columns. */
	public void addGap()
	{
		definedColumns++;
		// A label and a field column come before the defined ones: the first gap gives 3 columns,
		// the second 4.
		layout.numColumns = 2 + definedColumns;
		panel.setLayout(layout);
	}

	/**
	 * Returns an alignment for add's fill argument, not a column index; the same holds for the two
	 * below.
	 */
	public int labelColumn()
	{
		return SWT.FILL;
	}

	public int fieldColumn()
	{
		return SWT.FILL;
	}

	public int buttonColumn()
	{
		return SWT.END;
	}

	public void place(@NotNull Control control, int fill, int col)
	{
		add(control, fill, col);
	}

	public void place(@NotNull Control control, int fill, int col, int rowSpan, int colSpan)
	{
		add(control, fill, col, rowSpan, colSpan);
	}

	public void setSpacing()
	{
		// Scaled by the display: spacing 6 at scale 2 gives 12 pixels.
		layout.horizontalSpacing = SPACING * DisplayUtil.getScale(panel);
		layout.verticalSpacing = SPACING * DisplayUtil.getScale(panel);
	}

	public void setMargins()
	{
		// Margins are twice the spacing, so 12 pixels at scale 1.
		layout.marginWidth = 2 * SPACING * DisplayUtil.getScale(panel);
		layout.marginHeight = 2 * SPACING * DisplayUtil.getScale(panel);
	}

	/** Fills the cells' width. */
	public int defaultFill()
	{
		return SWT.FILL;
	}

	public void add(@NotNull Control control, int fill, int col)
	{
		add(control, fill, col, 1, 1);
	}

	/**
	 * Places the control at the column of the current row; a column left of the last one placed starts a new row. A fill
	 * of 0 fills the cell both ways and takes the room left.
	 */
	public void add(@NotNull Control control, int fill, int col, int rowSpan, int colSpan)
	{
		// A column left of the current one ends the row; nextRow pads what is left with an empty
		// label.
		if (col < column) {
			nextRow();
		}
		// Skipped columns are filled by one empty label spanning them: col 2 at column 0 spans 2.
		if (col > column) {
			place(new Label(panel, SWT.NONE), col - column);
		}
		final GridData data = (GridData)place(control, colSpan).getLayoutData();
		// Fill 0 stands for SWT.FILL plus grabbing room both ways; SWT.FILL grabs horizontal room
		// only.
		data.horizontalAlignment = fill == 0 ? SWT.FILL : fill;
		data.grabExcessHorizontalSpace = fill == SWT.FILL || fill == 0;
		if (fill == 0) {
			data.verticalAlignment = SWT.FILL;
			data.grabExcessVerticalSpace = true;
		}
		data.verticalSpan = rowSpan;
	}

	/** The gap between a field's label and its value. */
	public int getSpacing()
	{
		return SPACING * DisplayUtil.getScale(panel);
	}

	/** Gives the panel the grid with margins, its rows spaced. */
	public void beginRow()
	{
		beginLayout();
		setMargins();
		// Only vertical spacing is set; horizontal spacing stays at the zero beginLayout gives.
		layout.verticalSpacing = getSpacing();
	}

	public void endRow()
	{
		nextRow();
	}

	/** The column the next control goes to in the current row. */
	public int nextColumn()
	{
		return column;
	}

	public void nextSection()
	{
		nextRow();
	}

	/** A gap before the next group of rows. */
	public void nextGroup()
	{
		spacer();
	}

	/** The row's label at the column, its value filling the rest of the row after the spacing. */
	public void addField(@NotNull FormRow row, int col, int spacing)
	{
		add(row.getLabel(), SWT.BEGINNING, col);
		// The value spans the rest of the row: with 3 columns and the label at 0, it spans 2.
		add(row.getValue(), SWT.FILL, col + 1, 1, layout.numColumns - col - 1);
		((GridData)row.getValue().getLayoutData()).horizontalIndent = spacing;
	}

	public void addControl(@NotNull Control control, int col, int indent, int rowSpan, int colSpan, boolean grabHorizontal, boolean grabVertical, boolean fillHorizontal, boolean fillVertical)
	{
		add(control, fillHorizontal ? SWT.FILL : SWT.BEGINNING, col, rowSpan, colSpan);
		// The grab flags and vertical alignment that add set are replaced below.
		final GridData data = (GridData)control.getLayoutData();
		data.horizontalIndent = indent;
		data.grabExcessHorizontalSpace = grabHorizontal;
		data.grabExcessVerticalSpace = grabVertical;
		data.verticalAlignment = fillVertical ? SWT.FILL : SWT.CENTER;
	}

	public void nextRow()
	{
		// Pads only a started row that isn't full; at column 0 or past the last column nothing is
		// added.
		if (column > 0 && column < layout.numColumns) {
			place(new Label(panel, SWT.NONE), layout.numColumns - column);
		}
		column = 0;
	}

	/** An empty row of the spacing's height. */
	public void spacer()
	{
		nextRow();
		final Label gap = place(new Label(panel, SWT.NONE), layout.numColumns);
		((GridData)gap.getLayoutData()).heightHint = layout.verticalSpacing;
		// place moved the column on by the whole row, so the spacer's row is complete.
		column = 0;
	}

	private <T extends Control> T place(T control, int colSpan)
	{
		// GridLayout places children in z-order. Each control moves just below the previous one,
		// and the first goes to the top, so the add order is the grid order.
		if (last == null) {
			control.moveAbove(null);
		} else {
			control.moveBelow(last);
		}
		last = control;
		// a layout data the control came with (a hint's width) is kept
		final GridData data = control.getLayoutData() instanceof GridData given ? given : new GridData();
		data.horizontalSpan = colSpan;
		control.setLayoutData(data);
		column += colSpan;
		return control;
	}
}
