/*
 * General string helpers for padding, trimming, bounded substrings, tokenizing and splitting,
 * repeated replacement, hex and percent encoding, line splitting and case-aware prefix checks. The
 * methods are static and mostly independent, with a few shared building blocks. containsChar
 * drives the character tests in trimChars and split, and appendHex serves both toHex and percent
 * encoding. The String padding overloads copy into a StringBuffer and delegate to the StringBuffer
 * versions.
 */
package bravarix;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Strings {
	private static final String HEX_DIGITS_LOWER = "0123456789ABCDEF".toLowerCase();
	private static final Logger ENCODING_SETTING = LoggerFactory.getLogger("q.core.encoding");
	/**
	 * Padding only appends, so content longer than size comes back with the same text, not
	 * shortened.
	 */
	public static @NotNull String padEnd(final @NotNull String content, final int size, final char pad) {
		if (content.length() == size)
			return content;
		StringBuffer s = new StringBuffer(size);
		s.append(content);
		padEnd(s, size, pad);
		return s.toString();
	}
	public static @NotNull String padAt(final @NotNull String content, final int size, final int offset, final char pad) {
		if (content.length() == size)
			return content;
		StringBuffer s = new StringBuffer(size);
		s.append(content);
		padAt(s, size, offset, pad);
		return s.toString();
	}
	
	public static @NotNull StringBuffer padEnd(@NotNull StringBuffer s, final int size, final char pad) {
		return padAt(s, size, -1, pad);
	}
	/**
	 * A negative or past-the-end position appends pad characters and any other position inserts
	 * them there, so padAt("7", 3, 0, '0') gives "007".
	 */
	public static @NotNull StringBuffer padAt(@NotNull StringBuffer s, final int size, final int at, final char pad) {
		s.ensureCapacity(size);
		if (at < 0 || at >= s.length()) {
			while(s.length()<size)
				s.append(pad);
		} else {
			while(s.length()<size)
				s.insert(at, pad);
		}
		return s;
	}
	
	public static @Nullable String surround(final @Nullable String src, final @Nullable String wrap, boolean left, boolean right) {
		if (src==null || wrap==null)
			return src;
		// Strips any characters contained in wrap from the chosen ends rather than whole
		// occurrences of wrap; an empty string turns a side off.
		return trimChars(src, left ? wrap : "", right ? wrap : "");
	}
	
	public static @NotNull String trimChars(final @NotNull String src, final @NotNull String chars, final @NotNull String end) {
		int l = src.length();
		int st = 0;
		int ed = l-1;
		if (chars.length() > 0) {
			while(st < l && containsChar(chars, src.charAt(st)))
				st++;
		}
		if (end.length() > 0) {
			// ed >= st keeps the two scans from crossing, so a string made only of trimmed
			// characters ends as substring(st, st), the empty string.
			while(ed >= st && containsChar(end, src.charAt(ed)))
				ed--;
		}
		return src.substring(st, ed+1);
	}
	
	public static @NotNull String substringPadded(@NotNull String s, int startIncl, int endExcl) {
		if (endExcl < startIncl)
			throw new IllegalArgumentException("endIndex < startIndex (" + endExcl + "<" + startIncl + ")");
		if (startIncl == endExcl)
			return "";
		// endExcl equal to the length also takes this path, giving the same text as substring;
		// "abc" with -1..2 gives " ab", and with 1..5 gives "bc  ".
		if (startIncl < 0 || startIncl >= s.length() || endExcl >= s.length()) {
			// positions outside the string are filled with spaces
			int n = endExcl - startIncl;
			char[] chars = new char[n];
			for (int i = 0; i < n; i++, startIncl++) {
				chars[i] = startIncl < 0 ? ' ' : startIncl >= s.length() ? ' ' : s.charAt(startIncl);
			}
			return new String(chars);
		}
		return s.substring(startIncl, endExcl);
	}

	public static @NotNull String clampedSubstring(@NotNull String s, int startIncl, int endExcl) {
		// Bounds are clamped instead of padded: "abc" with -2..10 gives "abc", while a reversed
		// range or one wholly outside the string gives "".
		if (endExcl < startIncl ||endExcl < 0 || startIncl >= s.length())
			return "";
		if (startIncl < 0) {
			startIncl = 0;
		}
		if (endExcl >= s.length())
			endExcl = s.length();
		return s.substring(startIncl, endExcl);
	}

	public static @Nullable String trimToNull(final @Nullable String s) {
		if (s==null) {
			return null;
		} else {
			final String result = nullToEmpty(s.trim());
			if (result.length() == 0) {
				return null;
			} else {
				return result;
			}
		}
	}
	public static @NotNull String trimToEmpty(final @Nullable String s) {
		if (s==null) {
			return "";
		} else {
			final String result = nullToEmpty(s.trim());
			if (result.length() == 0) {
				return "";
			} else {
				return result;
			}
		}
	}

	public static boolean isBlank(final @Nullable String s) {
		return trimToNull(s)==null;
	}

	public static @NotNull Iterable<String> tokens(final @NotNull String s, final @NotNull String delims) {
		final StringTokenizer tok = new StringTokenizer(s, delims);
		// The tokenizer is created once and shared by every iterator this Iterable hands out, so
		// the tokens can be walked only once overall; a second iteration continues where the first
		// stopped.
		return () -> new TokenIterator(tok);
	}
	
	public static @NotNull List<String> split(final @NotNull String s, final @NotNull String delims, boolean includeDelims) {
		List<String> toks = new ArrayList<>();
		StringTokenizer tok = new StringTokenizer(s, delims, true);
		boolean start = true;
		boolean justMetDelim = false;
		String current;
		while (tok.hasMoreTokens()) {
			current = tok.nextToken();
			// With includeDelims false, "a,,b" gives [a, "", b], ",a" gives ["", a], "a," gives
			// [a, ""] and "" gives an empty list; with includeDelims true, delimiters are added
			// but no empty string appears between two adjacent ones.
			if (current.length()==1 && containsChar(delims, current.charAt(0))) {
				if (start)
					toks.add("");
				if (includeDelims) {
					toks.add(current);
				} else if (justMetDelim){
					toks.add("");
				}
				justMetDelim = true;
			} else {
				toks.add(current);
				justMetDelim = false;
			}
			start = false;
		}
		if (justMetDelim) {
			toks.add("");
		}
		return toks;
	}
	public @Nullable static String intern(@Nullable String s) {
		return s!=null ? s.intern() : null;
	}

	public static @NotNull String truncate(@NotNull String s, int maxChars) {
		if (s.length() < maxChars)
			return s;
		return s.substring(0, maxChars);
	}

	public static @NotNull String nullToEmpty(@Nullable String s) {
		return s!=null ? s :"";
	}
	
	public static @Nullable String nullIfEmpty(@Nullable String s) {
		return isEmpty(s) ? null : s;
	}

	public static @NotNull String replace(@NotNull String src, @NotNull String toReplace, @NotNull String repl) {
		// Equal search and replacement strings return src untouched; otherwise the result is built
		// left to right, resuming after each match so inserted text is never rescanned.
		if (Objects.equals(toReplace, repl) ) {
			return src;
		}
		StringBuilder b = new StringBuilder(src.length()*5/4);
		int pos = 0;
		int at;
		while(true) {
			at = src.indexOf(toReplace, pos);
			if (at >= 0) {
				b.append(src, pos, at);
				b.append(repl);
				pos = at + toReplace.length();
			} else {
				b.append(src, pos, src.length());
				break;
			}
		}
		return b.toString();
	}
	
	/**
	 * Repeats whole passes until one changes nothing, so replacing two spaces with one turns "a
	 * b" into "a  b" and then "a b".
	 */
	public static @NotNull String replaceUntilStable(@NotNull String src, @NotNull String toReplace, @NotNull String repl) {
		while(true) {
			String rep = replace(src, toReplace, repl);
			if (Objects.equals(src, rep))
				return src;
			src = rep;
		}
	}

	public static boolean isRepeatedChar(@NotNull final String s, final char b) {
		if (s.length()==0)
			return false;
		int l = s.length();
		while(l-->0) {
			if (s.charAt(l) != b)
				return false;
		}
		return true;
	}
	
	public static boolean containsChar(@NotNull final String s, final char b) {
		return s.indexOf(b)>=0; 
	}
	
	public static boolean containsChar(@NotNull final StringBuilder s, final char b) {
		int l = s.length();
		while(l-->0) {
			if (s.charAt(l) == b)
				return true;
		}
		return false; 
	}
	
	public static boolean contains(@NotNull final String s, @NotNull final String b) {
		return s.indexOf(b)>=0; 
	}

	public static @NotNull String toHex(final long l, final int chars) {
		StringBuilder sb = new StringBuilder(chars);
		appendHex(l, chars, sb);
		return sb.toString();
	}

	public static void appendHex(final long l, final int chars, @NotNull final StringBuilder out) {
		appendHex(l, chars, true, out);
	}
	
	public static void appendHex(long l, final int chars, boolean capital, @NotNull final StringBuilder out) {
		// Each digit is inserted at the same position, ahead of the less significant ones already
		// written, so 0x1F with 3 chars appends "01F"; only the low chars*4 bits are written.
		final String s = capital ? "0123456789ABCDEF" : HEX_DIGITS_LOWER;
		int pos = out.length();
		for(int i=0; i < chars; i++) {
			final int d = (int)(l & 0xf);
			l>>=4;
			out.insert(pos, s.charAt(d));
		}
	}

	public static int countChar(@NotNull CharSequence s, final char c) {
		int result = 0;
		int l = s.length();
		while(l-- > 0) {
			if (s.charAt(l)==c) {
				result++;
			}
		}
		return result;
	}

	public static @NotNull String capitalize(@NotNull String word) {
		return Character.toUpperCase(word.charAt(0))+word.substring(1);
	}

	public static boolean isEmpty(@Nullable String s) {
		return s==null || s.length()==0;
	}
	
	public static @NotNull String percentEncode(final @NotNull String s) {
		try {
			// UTF-8 must be supported by every Java platform, so the catch branch is not expected
			// to run.
			return percentEncodeBytes(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new ActionNotFoundException(e);
		}
	}
	public static @NotNull String percentEncodeBytes(final byte[] s) {
		StringBuilder result = new StringBuilder(s.length*3);
		for(byte b : s) {
			if (isUriSafe(b)) {
				result.append((char)b);
			} else {
				result.append('%');
				// The byte is sign-extended to long, but only its low eight bits are printed, so
				// 0xC3 becomes %C3 in uppercase hex.
				appendHex(b, 2, result);
			}
		}
		return result.toString();
	}
	
	
	/**
	 * With includeEol, each line is followed by its terminator (CR, LF or CRLF) as a separate
	 * element; the last element is always the text after the final terminator, possibly empty, so
	 * "a" CRLF "b" gives [a, CRLF, b], or [a, b] without terminators.
	 */
	public static List<String> splitLines(String s, boolean includeEol) {
		List<String> xlines = new ArrayList<>();
		
		int lastR = 0;
		// haveR marks a pending CR whose kind is decided by the next character: LF completes a
		// CRLF, while anything else closes it as a lone CR.
		boolean haveR = false;
		char ch;
		for(int i=0; i < s.length(); i++) {
			ch = s.charAt(i);
			if (ch=='\r') {
				if (haveR) {
					if (includeEol)
						xlines.add("\r");
					xlines.add("");
					lastR = i+1;
				} else {
					xlines.add(s.substring(lastR, i));
					lastR = i+1;
					haveR = true;
				}
			} else if (ch=='\n') {
				if (haveR) {
					if (includeEol)
						xlines.add("\r\n");
					lastR = i+1;
					haveR = false;
				} else {
					xlines.add(s.substring(lastR, i));
					if (includeEol)
						xlines.add("\n");
					lastR = i+1;
				}
			} else { // any other
				if (haveR) {
					if (includeEol)
						xlines.add("\r");
					lastR = i;
					haveR = false;
				}
			}
		}
		if (haveR && includeEol) {
			xlines.add("\r");
		}
		xlines.add(s.substring(lastR));
		return xlines;
	}
	
	public static String normalizeLineEndings(@NotNull String content) {
		return content.replace("\r\n", "\n").replace("\r", "\n");
	}

	private static boolean isUriSafe(byte b) {
		// Bytes are signed, so every non-ASCII byte is negative and rejected here along with space
		// and control bytes; the ranges below accept & through : (including digits), @ and
		// uppercase letters, lowercase letters and = ! $ _ ~.
		if (b <= ' ' || b >= 0x7F)
			return false;
		if (b>='&' && b<=':')
			return true;
		if (b=='='||b=='!'||b=='$'||b=='_'||b=='~')
			return true;
		if (b>='@' && b<='Z')
			return true;
		if (b>='a' && b<='z')
			return true;
		return false;
	}

	public static boolean startsWith(String line, String test, boolean ignoreCase) {
		if (ignoreCase) {
			String lowerLine = line.toLowerCase(Locale.US);
			String lowerTest = test.toLowerCase(Locale.US);
			// Lowercase forms are used only when they keep both lengths, so indexes stay aligned;
			// otherwise the comparison stays case-sensitive.
			if (lowerLine.length()==line.length() && lowerTest.length()==test.length()) {
				line = lowerLine;
				test = lowerTest;
			}
		}
		return line.startsWith(test);
	}

	/**
	 * src acts as a pattern that may be a prefix of cmp: its uppercase letters must match exactly
	 * and its other characters must equal the lowercased cmp character, so "getX" matches "GetXml"
	 * but not "getx".
	 */
	public static boolean matchesCasePattern(String src, String cmp) {
		int l = src.length();
		if (cmp.length() < l) {
			return false;
		}
		for(int i=0; i < l; i++)  {
			char srch = src.charAt(i);
			char cmph = cmp.charAt(i);
			if (Character.isUpperCase(srch)) {
				if (cmph != srch)
					return false;
			} else {
				if (srch != Character.toLowerCase(cmph))
					return false;
			}
		}
		return true;
	}
}
