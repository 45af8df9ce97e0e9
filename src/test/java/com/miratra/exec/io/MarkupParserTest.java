/*
 * Parses a small markup text into plain text plus spans, which are reported to a visitor in
 * document order.
 */
package com.miratra.exec.io;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MarkupParserTest {
	@Test
	void parsesMarkupIntoTextAndSpans() {
		// The input has a `#` heading, `*bold*`, `_under_`, a bracketed link with its target
		// first, and an escaped `\*`.
		ParsedText parsed = new MarkupParser().parse("# Title\nSome *bold* and _under_ text, see [http://host/doc the docs] or a\\*b.");
		List<String> spans = new ArrayList<>();
		parsed.accept(new MarkupVisitor() {
			@Override
			public void styleSpan(int start, int end, boolean bold, boolean italic, boolean underline, boolean strike) {
				// The four flags print as one string in the order bold, italic, underline, strike.
				spans.add("style " + parsed.getText().substring(start, end) + " " + bold + italic + underline + strike);
			}

			@Override
			public void linkSpan(int start, int end, String link) {
				spans.add("link " + parsed.getText().substring(start, end) + " " + link);
			}

			@Override
			public void anchorSpan(int position, int length) {
				spans.add("anchor " + position + " line " + length);
			}
		});
		// All markup characters are gone from the text, and the escape leaves a literal `*`.
		assertEquals("Title\nSome bold and under text, see the docs or a*b.", parsed.getText());
		assertEquals(List.of("anchor 0 line 0", "style bold truefalsefalsefalse", "style under falsefalsetruefalse",
				"link the docs http://host/doc"), spans);
	}
}
