/*
 * Shows two read-only EditorAreas in a horizontal sash, the parent's lines on the left and the
 * commit's lines on the right. updateFromModel takes either the blame content or the origin file
 * content, decodes both sides with the model's charset, then shades each edit region and the
 * changed characters inside it. In origins mode it also shades the parent lines that match blamed
 * lines. Moving the caret on the commit side moves the parent side to the matching region.
 * createControl has to run before updateFromModel, since isDisposed reports true until then and
 * updates are skipped.
 */
package bravarix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The shown commit's file against its parent ({@link ViewModel#getBlameContent()}), side by side: changed lines
 * marked, and inside them the changed characters. Previous/Next Change steps through the changes. For origins it
 * shows the chosen origin's file the same way, the lines that match the blamed lines marked too.
 */
public class DiffView implements ModelView {
	/**
	 * CHANGED is the line background of whole edit regions on both sides; INLINE is the stronger
	 * colour for the changed characters within them.
	 */
	static final Color CHANGED = new Color(new RGB(232, 242, 255));
	static final Color INLINE = new Color(new RGB(170, 205, 255));

	/**
	 * True follows the model's origin file content and adds origin marks; false follows the blame
	 * content.
	 */
	private final boolean origins;
	private SashForm control;
	private EditorArea parentArea;
	private EditorArea area;
	/**
	 * Content last shown, compared by identity, so a model update that returns the same object
	 * redraws nothing.
	 */
	@Nullable private BlameContent content;

	public DiffView(boolean origins) {
		this.origins = origins;
	}

	@NotNull
	@Override
	public Control createControl(@NotNull Composite parent) {
		control = new SashForm(parent, SWT.HORIZONTAL);
		parentArea = new EditorArea(control);
		area = new EditorArea(control);
		area.addLineListener(line -> {
			final InlineChanges changes = content != null ? content.getInlineChanges() : null;
			if (changes != null) {
				for (EditRegion region : changes.getEdits()) {
					if (region.getNewStart() == line) {
						parentArea.selectLine(region.getOldStart(), false);
					}
				}
			}
		});
		return control;
	}

	@Override
	public boolean isDisposed() {
		return control == null || control.isDisposed();
	}

	@Override
	public void updateFromModel(@NotNull ViewModel model) {
		final BlameContent next = origins ? model.getOriginFileContent() : model.getBlameContent();
		if (isDisposed() || next == content) {
			return;
		}
		content = next;
		final Charset charset = model.getCharsetOrDefault();
		final List<TextLine> parentLines = content != null ? content.getParentLines() : null;
		final List<TextLine> lines = content != null ? content.getLines() : null;
		// Null content leaves both sides empty; setLines also clears each area's change list.
		parentArea.setLines(parentLines != null ? EditorArea.decode(parentLines, charset) : List.of());
		area.setLines(lines != null ? EditorArea.decode(lines, charset) : List.of());
		final InlineChanges changes = content != null ? content.getInlineChanges() : null;
		// Changes are marked only with parent lines present, because join reads the parent lines
		// by the regions' old indexes.
		if (changes != null && parentLines != null) {
			markChanges(changes, parentLines, lines, charset);
		}
		final OriginView originView = origins ? model.getOriginView() : null;
		// Runs after markChanges, so a matched origin line's ORIGIN background replaces CHANGED on
		// that line.
		if (originView != null && parentLines != null) {
			for (OriginLine line : originView.getLines()) {
				if (line.getMatchKind() != null) {
					parentArea.markLines(line.getIndex(), 1, HistoryTable.ORIGIN);
				}
			}
		}
	}

	private void markChanges(InlineChanges changes, List<TextLine> parentLines, List<TextLine> lines, Charset charset) {
		final InlineResult inline = changes.getResult();
		// The inline result's edit lists run parallel to the regions: list i refines region i.
		for (int i = 0; i < changes.getEdits().size(); i++) {
			final EditRegion region = changes.getEdits().get(i);
			// With inclusive ends, a pure insertion with oldStart 4 and oldEnd 3 gives oldCount 0,
			// so no parent lines are shaded.
			final int oldCount = region.getOldEnd() - region.getOldStart() + 1;
			final int newCount = region.getNewEnd() - region.getNewStart() + 1;
			parentArea.markLines(region.getOldStart(), oldCount, CHANGED);
			area.markLines(region.getNewStart(), newCount, CHANGED);
			// Math.max keeps an empty side as a one-line block at its start, so stepping still
			// stops there: oldStart 4 with count 0 gives block 4..4.
			parentArea.addChange(region.getOldStart(), region.getOldStart() + Math.max(oldCount, 1) - 1);
			area.addChange(region.getNewStart(), region.getNewStart() + Math.max(newCount, 1) - 1);
			// Character marks need text on both sides; pure insertions and deletions are shaded
			// only by line.
			if (inline != null && oldCount > 0 && newCount > 0) {
				final String oldText = join(parentLines, region.getOldStart(), region.getOldEnd(), charset);
				final String newText = join(lines, region.getNewStart(), region.getNewEnd(), charset);
				for (Edit edit : inline.getEdits().get(i)) {
					mark(parentArea, region.getOldStart(), oldText, edit.getBeginA(), edit.getEndA(), charset);
					mark(area, region.getNewStart(), newText, edit.getBeginB(), edit.getEndB(), charset);
				}
			}
		}
	}

	// the region's lines joined by '\n', as the inline differ sees them
	private static String join(List<TextLine> lines, int first, int last, Charset charset) {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = first; i <= last; i++) {
			// Every line gets '\n', the last one too, so the joined text ends in '\n'.
			bytes.writeBytes(lines.get(i).getContent());
			bytes.write('\n');
		}
		return new String(bytes.toByteArray(), charset);
	}

	// marks the byte range begin..end of a region's joined text, line by line
	private static void mark(EditorArea target, int firstLine, String text, int begin, int end, Charset charset) {
		final byte[] bytes = text.getBytes(charset);
		// Turns byte offsets into char offsets by decoding the prefix. In UTF-8, "é=1" is 4 bytes,
		// and byte offset 2 decodes to "é", which is char offset 1.
		final int from = new String(bytes, 0, begin, charset).length();
		final int to = new String(bytes, 0, end, charset).length();
		int line = firstLine;
		int lineStart = 0;
		// The -1 limit keeps the empty part after the final '\n'; it has length 0 and marks
		// nothing.
		for (String part : text.split("\n", -1)) {
			final int lineEnd = lineStart + part.length();
			final int start = Math.max(from, lineStart), stop = Math.min(to, lineEnd);
			if (start < stop) {
				target.markRange(line, start - lineStart, stop - start, INLINE);
			}
			// Adding one skips the '\n' between lines.
			lineStart = lineEnd + 1;
			line++;
		}
	}

	/** Previous/Next Change: selects the commit side's next (1) or previous (-1) change; false when there is none. */
	public boolean move(int direction) {
		// Only the commit side steps through changes; the parent side follows through the line
		// listener, since move selects the line with notify set.
		return area.move(direction);
	}
}
