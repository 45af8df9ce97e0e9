/*
 * Turns a lightweight markup string into plain text plus style, link and anchor spans held in a
 * ParsedText. parse copies runs of letters and digits as chunks and passes every other character
 * to handleChar. handleChar toggles bold, italic, underline or strike for * / _ and `, collects
 * [target display] links, marks # headings and collapses repeated spaces. Constructor flags switch
 * headings, emphasis and backslash escapes off one by one.
 */
package com.miratra.exec.io;

import bravarix.Strings;

import org.jetbrains.annotations.NotNull;

public final class MarkupParser {
	private final boolean headings;
	private final boolean emphasis;
	private final boolean escapes;

	public MarkupParser() {
		this(true, true, true);
	}

	public MarkupParser(boolean headings, boolean emphasis, boolean escapes) {
		this.headings = headings;
		this.emphasis = emphasis;
		this.escapes = escapes;
	}

	@NotNull
	public ParsedText parse(@NotNull String text) {
		ParsedText result = new ParsedText();
		int chunkStart = 0;
		boolean nextEscaped = false;

		for (int index = 0; index < text.length(); index++) {
			char c = text.charAt(index);

			// A character after a backslash is copied literally, even a markup character; a
			// trailing lone backslash is dropped by appendRest.
			if (nextEscaped) {
				result.appendText(String.valueOf(c));
				chunkStart = index + 1;
				nextEscaped = false;
			} else if (escapes && c == '\\') {
				if (chunkStart < index) {
					result.appendText(text.substring(chunkStart, index));
				}
				nextEscaped = true;
			} else if (!isAlphanumeric(c)) {
				if (chunkStart < index) {
					result.appendText(text.substring(chunkStart, index));
				}

				handleChar(c, result);
				chunkStart = index + 1;
			}
		}

		result.appendRest(text, chunkStart, nextEscaped);

		return result;
	}

	private void handleChar(char c, ParsedText result) {
		// Inside brackets every character, markup included, goes to the link text until ], with
		// newlines turned into spaces.
		if (result.bracketText != null) {
			if (c == ']') {
				result.finishLink();
				return;
			}
			if (c == '\n') {
				c = ' ';
			}
			result.bracketText.append(c);
			return;
		}

		if (c == '[') {
			// Opening a bracket ends the running style span but leaves the active styles on.
			result.toggleStyles(false, false, false, false);
			result.bracketText = new StringBuilder();
			return;
		}

		if (emphasis && (c == '*' || c == '/' || c == '_' || c == '`')) {
			result.toggleStyles(c == '*', c == '/', c == '_', c == '`');
			return;
		}

		// The # itself is dropped; the next text then records an anchor span, unless a newline
		// comes first and cancels it.
		if (headings && c == '#' && result.atLineStart()) {
			result.pendingBreak = true;
			return;
		}

		if (c == '\n') {
			result.pendingBreak = false;
		}

		// Spaces at the very start or after a space or newline are dropped, so runs of spaces
		// collapse to one.
		if (c == ' ' && (result.text.length() == 0 || Strings.containsChar(" \n", result.text.charAt(result.text.length() - 1)))) {
			return;
		}

		if (result.pendingBreak) {
			result.closeSpan();
		}

		result.text.append(c);
	}

	private boolean isAlphanumeric(char c) {
		return Character.isLetterOrDigit(c);
	}
}
