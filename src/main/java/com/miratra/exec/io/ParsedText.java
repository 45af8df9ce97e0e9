/*
 * Accumulates MarkupParser's output: the plain text, the span list, the current style flags with
 * the offset where the current run began, a pending heading flag and the text of an unclosed link.
 * The parser drives it through appendText, toggleStyles, finishLink, closeSpan and appendRest.
 * Afterwards getText returns the text, and accept replays the spans in the order they were
 * recorded.
 */
package com.miratra.exec.io;

import bravarix.Strings;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ParsedText {
	final StringBuilder text = new StringBuilder();
	private final List<MarkupSpan> spans = new ArrayList<>();

	/**
	 * Stays -1 until the first toggle, so no style span can be recorded before one.
	 */
	private int spanStart = -1;
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean strike;

	boolean pendingBreak;
	StringBuilder bracketText;

	ParsedText() {
	}

	@NotNull
	public String getText() {
		return text.toString();
	}

	public void accept(@NotNull MarkupVisitor visitor) {
		for (MarkupSpan span : spans) {
			span.accept(visitor);
		}
	}

	void appendText(String s) {
		if (bracketText != null) {
			bracketText.append(s);
		} else {
			if (pendingBreak) {
				closeSpan();
			}
			text.append(s);
		}
	}

	final void closeSpan() {
		spans.add(new MarkupSpan(text.length(), Strings.countChar(text, '\n')));
		pendingBreak = false;
	}

	final void finishLink() {
		String target;
		String display;
		int space = bracketText.indexOf(" ");
		int newline = bracketText.indexOf("\n");
		// Splits at the first space or newline; [page Main page] gives target page and display
		// Main page.
		int pos = space >= 0 ? (newline >= 0 ? Math.min(space, newline) : space) : newline;
		// A leading separator leaves the display empty, so no link span is added.
		if (pos == 0) {
			target = "";
			display = "";
		} else if (pos > 0) {
			target = bracketText.substring(0, pos);
			display = bracketText.substring(pos + 1);
		} else if (bracketText.indexOf("http://") == 0) {
			target = bracketText.toString();
			display = bracketText.substring("http://".length());
		} else {
			target = bracketText.toString();
			display = target;
		}
		// The link span runs from spanStart, set when the bracket opened, to the end of the
		// display; spanStart then moves past the display so later style spans start after it.
		if (display.length() > 0) {
			text.append(display);
			spans.add(new MarkupSpan(spanStart, text.length(), target));
		}
		bracketText = null;
		spanStart = text.length();
	}

	final boolean atLineStart() {
		return text.length() == 0 || text.charAt(text.length() - 1) == '\n';
	}

	final void toggleStyles(boolean bold, boolean italic, boolean underline, boolean strike) {
		int end = text.length();
		// A run is recorded only when it is non-empty and had a style on; each argument flips its
		// flag, so a second * turns bold off.
		if (spanStart >= 0 && spanStart != end && (this.bold || this.italic || this.underline || this.strike)) {
			spans.add(new MarkupSpan(spanStart, end, this.bold, this.italic, this.underline, this.strike));
		}
		this.bold ^= bold;
		this.italic ^= italic;
		this.underline ^= underline;
		this.strike ^= strike;
		spanStart = end;
	}

	final void appendRest(@NotNull String text, int i, boolean nextEscaped) {
		// A bracket still open at the end of input is finished as a link.
		if (this.bracketText != null) {
			finishLink();
		}
		if (!nextEscaped && i < text.length()) {
			appendText(text.substring(i));
		}
	}
}
