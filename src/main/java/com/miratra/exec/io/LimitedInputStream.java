package com.miratra.exec.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Limited stream wrapper for limiting the numbers of bytes to be read.
 *
 * <p/>
 *
 * Implements semantics where limit is the maximum number of bytes to read from the stream via
 * read invocations. Once an attempt is made to read more than limit bytes from the stream the
 * stream is aborted.
 */
public final class LimitedInputStream extends FilterInputStream {
	private long limit;
	private long count;

	/**
	 * The limit counts bytes read and skipped; reaching exactly the limit is allowed.
	 */
	public LimitedInputStream(InputStream in, long limit) {
		super(in);
		this.limit = limit;
	}

	@Override
	public int read() throws IOException {
		int result = super.read();
		if (result != -1) {
			count += 1;
		}
		// Checked after the read, so the bytes that push count over the limit are consumed before
		// the exception.
		checkLimit();
		return result;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int result = super.read(b, off, len);
		if (result != -1) {
			count += result;
		}
		checkLimit();
		return result;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skipped bytes count toward the limit but never trigger the check themselves; the next
		// read does.
		long skipped = super.skip(n);
		count += skipped;
		return skipped;
	}

	private void checkLimit() throws LimitExceededException {
		if (count > limit) {
			throw new LimitExceededException("Tried to read more than " + limit + " bytes - aborting.");
		}
	}
}
