package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The proposals in a table on a shell of its own that never takes the focus: the text widget keeps it, and the keys
 * that the display hands over move the selection (up, down), apply the selected proposal (Enter) or close the popup
 * (Esc). The handler's registered choices are the table's further columns; the checked one, else the first, applies.
 */
final class CompletionPopupImpl implements CompletionPopup
{
	private final TextCompletionHandler owner;
	private final Control control;
	private final Shell shell;
	private final ItemTable table;
	private ProposalRequest request;
	private ProposalFilter filter;

	CompletionPopupImpl(@NotNull TextCompletionHandler owner, @NotNull Control control, @NotNull Display display, @NotNull Control parent)
	{
		this.owner = owner;
		this.control = control;
		// NO_FOCUS leaves the focus in the text widget, so typing goes on while the popup is
		// visible.
		shell = new Shell(parent.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS | SWT.RESIZE);
		shell.setLayout(new FillLayout());
		table = new ItemTable(false, shell);
		table.setHeaderVisible(false);
		table.addColumn(new ColumnLabelProvider<Proposal>("")
		{
			@Override
			public String getText(@NotNull Proposal proposal)
			{
				return proposal.getText();
			}
		}, true, 300);
		// The handler's choices become the columns after the text column; applySelected uses them.
		owner.registerItems(table);
		table.getTableControl().addListener(SWT.DefaultSelection, e -> applySelected());
		// The shell belongs to the parent's shell, not to the text widget, so it has to be
		// disposed together with the text widget here.
		control.addListener(SWT.Dispose, e -> shell.dispose());
	}

	@Override
	public void show(@NotNull ProposalRequest request, @NotNull String prefix, @NotNull String filterText, @NotNull Point location)
	{
		this.request = request;
		filter = new ProposalFilter(filterText);
		final List<Proposal> shown = new ArrayList<>();
		for (Proposal proposal : request.proposals) {
			if (filter.matches(proposal)) {
				shown.add(proposal);
			}
		}
		// No matching proposal: the popup hides instead of showing an empty list.
		if (shown.isEmpty()) {
			hide();
			return;
		}
		table.setItems(shown);
		table.getTableControl().setSelection(0);
		// At most ten rows are visible, e.g. 25 matches with row height 18 give 10 * 18 + 8 = 188
		// pixels.
		final int rows = Math.min(shown.size(), 10);
		final Point origin = control.toDisplay(location);
		final int width = table.getTableControl().computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 8;
		shell.setBounds(new Rectangle(origin.x, origin.y, width, rows * table.getTableControl().getItemHeight() + 8));
		shell.setVisible(true);
	}

	@Override
	public void hide()
	{
		if (!shell.isDisposed()) {
			shell.setVisible(false);
		}
	}

	@Override
	public boolean isOpen()
	{
		return !shell.isDisposed() && shell.isVisible();
	}

	@Override
	public void onKeyDown(@NotNull Event event)
	{
		// While closed, and for keys of other widgets, the event is left untouched.
		if (!isOpen() || event.widget != control) {
			return;
		}
		final int count = table.getItems().size();
		final int selected = table.getTableControl().getSelectionIndex();
		switch (event.keyCode) {
			// The selection stays within 0 to count - 1 and does not wrap at either end.
			case SWT.ARROW_DOWN -> table.getTableControl().setSelection(Math.min(count - 1, selected + 1));
			case SWT.ARROW_UP -> table.getTableControl().setSelection(Math.max(0, selected - 1));
			case SWT.CR, SWT.KEYPAD_CR -> applySelected();
			case SWT.ESC -> hide();
			default -> {
				return;
			}
		}
		// the key is the popup's: the text widget neither gets it nor refreshes the completion
		event.doit = false;
		event.type = SWT.None;
	}

	@Override
	public void onTraverse(@NotNull Event event)
	{
		if (isOpen() && event.widget == control && (event.detail == SWT.TRAVERSE_RETURN || event.detail == SWT.TRAVERSE_ESCAPE)) {
			// no traversal: the key comes as a key-down, which the popup takes
			event.detail = SWT.TRAVERSE_NONE;
			event.doit = false;
		}
	}

	@Override
	public void onFocusOut(@NotNull Event event)
	{
		// Focus leaving the text widget closes the popup; the popup never takes the focus itself.
		if (event.widget == control) {
			hide();
		}
	}

	private void applySelected()
	{
		final Object selected = table.getSelectedItem();
		if (selected == null) {
			return;
		}
		final Proposal proposal = (Proposal)selected;
		// Hidden before the handler or a choice runs.
		hide();
		// True means the handler applied the proposal itself, so no choice runs.
		if (owner.handleProposal(proposal, request, filter)) {
			return;
		}
		final List<NamedItem> choices = table.getChoices();
		// At least one choice must be registered; the first one applies when none is checked.
		NamedItem choice = choices.get(0);
		for (NamedItem item : choices) {
			if (item.isChecked()) {
				choice = item;
				break;
			}
		}
		// The context runs from the request's offset to the caret as it is now, which may have
		// moved since the request.
		choice.apply(proposal, new ApplyContext(owner.textAccessor, request.offset, owner.textAccessor.getTextBeforeCaret().getCaretPosition()));
	}
}
