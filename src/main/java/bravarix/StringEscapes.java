package bravarix;

public class StringEscapes {

	public static String unescape(String s) {
		int l = s.length();
		StringBuilder b = new StringBuilder(l);
		int i=0;
		while(i<l) {
			char c = s.charAt(i++);
			if (c=='\\') {
				// A backslash followed by any letter other than u, t, r, n or f yields that letter
				// itself, so an escaped backslash, quote or space comes back as the plain
				// character.
				c = s.charAt(i++);
				if (c=='u') {
					try {
						// Exactly four characters after u are read as hex; too few remaining
						// characters or a non-hex digit becomes an IllegalArgumentException.
						c = (char)Integer.parseInt(s.substring(i, i+=4), 16);
					} catch (Exception ex) {
						throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
					}
				} else {
					if (c=='t') {
						c = '\t';
					} else if (c=='r') {
						c = '\r';
					} else 	if (c=='n') {
						c = '\n';
					} else if (c=='f') {
						c = '\f';
					}
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	public static String escape(String c, boolean escapeSpaces) {
		StringBuilder b = new StringBuilder(c.length()*2);
		escapeTo(c, escapeSpaces, b);
		return b.toString();
	}

	private static void escapeTo(String c, boolean escapeSpaces, StringBuilder b) {
		int l = c.length();
		for(int i=0; i < l; i++) {
			char ch = c.charAt(i);
			switch(ch) {
			case '\n' :
				b.append('\\');
				b.append('n');
				break;
			case '\r' :
				b.append('\\');
				b.append('r');
				break;
			case '\t' :
				b.append('\\');
				b.append('t');
				break;
			case '\f' :
				b.append('\\');
				b.append('f');
				break;
			case '\\' :
				b.append('\\');
				b.append('\\');
				break;
			case ' ':
				// A space is escaped when it starts the string or when escapeSpaces is set, so " a
				// b" becomes "\ a b" by default.
				if (i==0 || escapeSpaces) {
					b.append('\\');
				}
				b.append(ch);
				break;
			default:
				if (ch < 0x20 || ch > 0x7E) {
					appendUnicodeEscape(b, ch);
				} else {
					if (" \t\r\n\f".indexOf(ch)!=-1) {
						b.append('\\');
					}
					b.append(ch);
				}
			}
		}
	}

	public static String quote(String c) {
		return quoteOptional(c, true);
	}

	public static String quoteOptional(String c, boolean required) {
		StringBuilder b = new StringBuilder(c.length()*2);
		if (required)
			b.append('"');
		for(int i=0; i < c.length(); i++) {
			char ch = c.charAt(i);
			if (ch=='\\') {
				b.append("\\\\");
			} else if (ch == '"') {
				b.append("\\\"");
			} else if (ch >= 0x20 && ch <= 0x7F) {
				b.append(ch);
			} else if ("äöüÄÖÜß".indexOf(ch)>=0) {
				b.append(ch);
			} else if (ch=='\r') {
				b.append("\\r");
			} else if (ch=='\f') {
				b.append("\\f");
			} else if (ch=='\t') {
				b.append("\\t");
			} else if (ch=='\n') {
				b.append("\\n");
			} else {
				appendUnicodeEscape(b, ch);
			}
		}
		if (required)
			b.append('"');
		return b.toString();
	}

	public static void appendUnicodeEscape(StringBuilder b, char c) {
		b.append(toUnicodeEscape(c));
	}
	private static String toUnicodeEscape(char c) {
		StringBuffer b = new StringBuffer(6);
		b.append(Integer.toHexString(c));
		Strings.padAt(b, 4, 0, '0');
		b.insert(0, "\\u");
		return b.toString();
	}
}
