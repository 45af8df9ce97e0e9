package com.miratra.exec.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Copies what is read from a stream into another stream; closing it closes both.
 */
public final class CopyingInputStream extends FilterInputStream
{
	private final OutputStream copy;

	public CopyingInputStream(@NotNull InputStream in, @NotNull OutputStream copy)
	{
		super(in);
		this.copy = copy;
	}

	@Override
	public int read() throws IOException
	{
		// Only real bytes are copied; the -1 at the end of the stream writes nothing to the copy.
		final int b = super.read();
		if (b >= 0) {
			copy.write(b);
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		// A count of 0 or -1 copies nothing, and only the filled part of the buffer is written.
		final int count = super.read(buffer, offset, length);
		if (count > 0) {
			copy.write(buffer, offset, count);
		}
		return count;
	}

	/** Skipped bytes are read, so the copy holds them too. */
	@Override
	public long skip(long count) throws IOException
	{
		// At most 8192 bytes go per call, so a larger skip returns less and the caller repeats it.
		final byte[] buffer = new byte[(int) Math.min(count, 8192)];
		final int read = count > 0 ? read(buffer, 0, buffer.length) : 0;
		// At the end of the stream read gives -1, which is reported as 0 skipped.
		return Math.max(read, 0);
	}

	@Override
	public boolean markSupported()
	{
		// A reset would read the same bytes again and copy them a second time.
		return false;
	}

	@Override
	public void close() throws IOException
	{
		// The copy is closed even when closing the source throws.
		try (OutputStream out = copy) {
			super.close();
		}
	}
}
