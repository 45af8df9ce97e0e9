package bravarix;

import com.miratra.exec.io.MarkupParser;
import com.miratra.exec.io.MarkupVisitor;
import com.miratra.exec.io.ParsedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the read-only texts of dialogs.
 */
public final class LabelFactory
{
	private LabelFactory()
	{
	}

	/**
	 * A hint wrapped at the given width. The text is markup ({@link MarkupParser}): its bold, italic, underline and link
	 * spans are styled; the backtick spans (the parser's strike flag) mark code and get a monospace font.
	 */
	@NotNull
	public static Control createHint(@NotNull String markup, @NotNull Font font, int widthHint, @NotNull Composite parent, @NotNull Styles styles)
	{
		final ParsedText parsed = new MarkupParser().parse(markup);
		final StyledText hint = new StyledText(parent, SWT.READ_ONLY | SWT.WRAP);
		hint.setFont(font);
		// The parent's background makes the read-only text look like a label.
		hint.setBackground(parent.getBackground());
		hint.setText(parsed.getText());
		// Uses the height of the hint font's first FontData. SWT fonts must be freed, so the
		// listener below disposes it with the hint.
		final Font code = new Font(parent.getDisplay(), "Monospace", font.getFontData()[0].getHeight(), SWT.NORMAL);
		hint.addDisposeListener(e -> code.dispose());
		parsed.accept(new MarkupVisitor()
		{
			@Override
			public void styleSpan(int start, int end, boolean bold, boolean italic, boolean underline, boolean strike)
			{
				final StyleRange range = new StyleRange();
				range.start = start;
				// The end is exclusive. For example, start 4 and end 9 give length 5.
				range.length = end - start;
				range.fontStyle = (bold ? SWT.BOLD : 0) | (italic ? SWT.ITALIC : 0);
				range.underline = underline;
				// Code spans get the monospace font and no strikeout. A null font keeps the hint's
				// font.
				range.font = strike ? code : null;
				// Replaces styles already set in this range, so a later span wins where spans
				// overlap.
				hint.setStyleRange(range);
			}

			@Override
			public void linkSpan(int start, int end, String link)
			{
				final StyleRange range = new StyleRange();
				range.start = start;
				range.length = end - start;
				range.underline = true;
				range.underlineStyle = SWT.UNDERLINE_LINK;
				// The link target is kept in the range's data.
				range.data = link;
				hint.setStyleRange(range);
			}

			@Override
			public void anchorSpan(int position, int length)
			{
				// headings are not styled in hints
			}
		});
		final GridData data = new GridData();
		// The width lets SWT.WRAP break lines. InlineHelps passes 300.
		data.widthHint = widthHint;
		hint.setLayoutData(data);
		return hint;
	}
}
