/*
 * Holds one span recorded by ParsedText, of one of three kinds chosen by its constructor: a styled
 * range, a link range, or a zero-length anchor. accept reports the span to a MarkupVisitor
 * according to its kind.
 */
package com.miratra.exec.io;

import bravarix.Assertions;

import org.jetbrains.annotations.NotNull;

final class MarkupSpan {

	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean strike;
	private String link;

	private final int start;
	private final int end;
	private final int anchorOffset;

	protected MarkupSpan(int start, int end, boolean bold, boolean italic, boolean underline, boolean strike) {
		Assertions.check(start >= 0);
		Assertions.check(end > start);

		this.start = start;
		this.end = end;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.strike = strike;
		this.anchorOffset = -1;
	}

	/**
	 * Anchor form: start equals end, and the second value is passed on as anchorSpan's second
	 * argument; ParsedText supplies the count of newlines written so far.
	 */
	protected MarkupSpan(int start, int anchorOffset) {
		Assertions.check(start >= 0);
		Assertions.check(anchorOffset >= 0);

		this.start = start;
		this.end = start;
		this.anchorOffset = anchorOffset;
	}

	protected MarkupSpan(int start, int end, @NotNull String link) {
		Assertions.check(start >= 0);
		Assertions.check(end > start);

		this.start = start;
		this.end = end;
		this.link = link;
		this.anchorOffset = -1;
	}

	protected void accept(@NotNull MarkupVisitor visitor) {
		// A range span with no style and no link is skipped, as is a span that fits neither shape.
		if (start < end && anchorOffset == -1) {
			if (link != null) {
				visitor.linkSpan(start, end, link);
			} else if (bold || italic || underline || strike) {
				visitor.styleSpan(start, end, bold, italic, underline, strike);
			}
		} else if (start == end && anchorOffset >= 0) {
			visitor.anchorSpan(start, anchorOffset);
		}
	}

}
