package bravarix;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Read-only text shown line by line, with marked lines and marked ranges. The caret line is the selected line; the
 * marked blocks are the changes that Previous/Next Change steps through ({@link #move}).
 */
public class EditorArea {
	private final StyledText text;
	private final List<int[]> changes = new ArrayList<>();
	private final List<IntConsumer> lineListeners = new ArrayList<>();
	/**
	 * -1 while no line is shown.
	 */
	private int selectedLine = -1;
	/**
	 * True while code moves the caret and the line listeners must not hear of it.
	 */
	private boolean selecting;

	public EditorArea(@NotNull Composite parent) {
		text = new StyledText(parent, SWT.READ_ONLY | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		text.setFont(parent.getFont());
		text.addCaretListener(event -> {
			final int line = text.getLineAtOffset(event.caretOffset);
			// Caret moves within the same line are not reported.
			if (line != selectedLine) {
				selectedLine = line;
				if (!selecting) {
					lineListeners.forEach(listener -> listener.accept(line));
				}
			}
		});
	}

	@NotNull
	public StyledText getControl() {
		return text;
	}

	/** The lines' text, without line ends. */
	@NotNull
	public static List<String> decode(@NotNull List<TextLine> lines, @NotNull Charset charset) {
		final List<String> result = new ArrayList<>(lines.size());
		for (TextLine line : lines) {
			final String text = new String(line.getContent(), charset);
			// A trailing \r is dropped, so lines from CRLF text show like LF lines.
			result.add(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
		}
		return result;
	}

	/** Shows the lines; marks and changes are cleared. */
	public void setLines(@NotNull List<String> lines) {
		changes.clear();
		selecting = true;
		try {
			// setText moves the caret; selecting keeps that move from reaching the listeners.
			text.setText(String.join("\n", lines));
		}
		finally {
			selecting = false;
		}
		// Set after setText, so the first line counts as selected even though the listeners heard
		// nothing.
		selectedLine = lines.isEmpty() ? -1 : 0;
	}

	public int getLineCount() {
		// An empty StyledText still reports one line, so no text counts as zero lines here.
		return text.getCharCount() == 0 ? 0 : text.getLineCount();
	}

	public void markLines(int start, int count, Color background) {
		text.setLineBackground(start, count, background);
	}

	/** Marks characters of a line, from a character offset in that line. */
	public void markRange(int line, int offset, int length, Color background) {
		final StyleRange range = new StyleRange(text.getOffsetAtLine(line) + offset, length, null, background);
		text.setStyleRange(range);
	}

	/** Adds a change block of lines start..end (inclusive) to step through. */
	public void addChange(int start, int end) {
		changes.add(new int[] {start, end});
	}

	public void addLineListener(@NotNull IntConsumer listener) {
		lineListeners.add(listener);
	}

	/** Moves the caret to the line and shows it; with notify the line listeners hear of it. */
	public void selectLine(int line, boolean notify) {
		if (line < 0 || line >= getLineCount()) {
			return;
		}
		// Without notify the caret listener still updates selectedLine; only the listeners stay
		// silent.
		selecting = !notify;
		try {
			text.setCaretOffset(text.getOffsetAtLine(line));
			text.setSelection(text.getOffsetAtLine(line));
		}
		finally {
			selecting = false;
		}
	}

	/** Selects the start of the nearest change after (1) or before (-1) the caret line; false when there is none. */
	public boolean move(int direction) {
		int target = -1;
		for (int[] change : changes) {
			final boolean ahead = direction > 0 ? change[0] > selectedLine : change[0] < selectedLine;
			// Keeps the nearest start: with changes at 2, 8 and 15 and the caret on 8, 1 gives 15
			// and -1 gives 2. A change that starts on the caret line is skipped.
			if (ahead && (target < 0 || (direction > 0) == (change[0] < target))) {
				target = change[0];
			}
		}
		if (target < 0) {
			return false;
		}
		selectLine(target, true);
		return true;
	}
}
