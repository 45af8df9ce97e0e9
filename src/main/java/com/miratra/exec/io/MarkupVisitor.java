/*
 * Receives the spans of a parsed text from ParsedText.accept, one call per span.
 */
package com.miratra.exec.io;

public interface MarkupVisitor {

	void styleSpan(int start, int end, boolean bold, boolean italic, boolean underline, boolean strike);
	void linkSpan(int start, int end, String link);
	void anchorSpan(int position, int length);

}
