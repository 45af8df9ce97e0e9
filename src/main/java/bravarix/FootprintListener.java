/*
 * Handles a click on a StyledText. It finds the character under the pointer and, when that
 * character's style range carries a String in its data, passes it to Program.launch. If launch
 * returns false, a warning box titled with the page's title shows the link.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.NotNull;

/**
 * Opens the link clicked in the crash-footprint description in the browser.
 */
final class FootprintListener implements Listener
{
	private final CrashReportingPage page;

	FootprintListener(@NotNull CrashReportingPage page)
	{
		this.page = page;
	}

	@Override
	public void handleEvent(Event event)
	{
		final StyledText text = (StyledText)event.widget;
		final int offset = text.getOffsetAtPoint(new org.eclipse.swt.graphics.Point(event.x, event.y));
		// An offset below zero means no character is under the point, so no range is looked up.
		final StyleRange range = offset < 0 ? null : text.getStyleRangeAtOffset(offset);
		// Ranges whose data is not a String, such as plain text, are ignored.
		if (range != null && range.data instanceof String link && !Program.launch(link)) {
			final MessageBox box = new MessageBox(text.getShell(), SWT.ICON_WARNING | SWT.OK);
			box.setText(page.getTitle());
			box.setMessage("No browser opened " + link);
			box.open();
		}
	}
}
