/*
 * Adapts a StringTokenizer to Iterator by forwarding hasNext and next to it; remove is
 * unsupported.
 */
package bravarix;

import java.util.Iterator;
import java.util.StringTokenizer;

class TokenIterator implements Iterator<String> {
	final StringTokenizer tok;
	TokenIterator(StringTokenizer tok) {
		this.tok = tok;
	}
	@Override public boolean hasNext() {
		return tok.hasMoreTokens();
	}
	public String nextToken() {
		return tok.nextToken();
	}
	@Override public void remove() {
		throw new UnsupportedOperationException();
	}
	@Override public String next() {
		return nextToken();
	}
}
