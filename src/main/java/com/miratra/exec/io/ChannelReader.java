package com.miratra.exec.io;

import bravarix.Assertions;

import java.io.EOFException;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import lombok.SneakyThrows;

/**
 * Helper class to read of a channel.
 */
public class ChannelReader {
	/**
	 * Holds unread bytes between position and limit; it starts empty because the constructor sets
	 * both to zero.
	 */
	private final ByteBuffer buffer;
	private final ReadableByteChannel channel;
	private final int capacity;

	/**
	 * Constructor.
	 *
	 * @param capacity The maximum number of bytes buffered.
	 */
	public ChannelReader(ReadableByteChannel channel, int capacity) {
		this.buffer = ByteBuffer.allocateDirect(capacity);
		this.channel = channel;
		this.capacity = capacity;

		buffer.position(0);
		buffer.limit(0);
	}

	/**
	 * Read exactly one byte from the channel.
	 *
	 * @return The integral value of the read byte.
	 * @throws IOException In case reading from the stream fails.
	 */
	public byte readByte() throws IOException {
		fill(1);
		try {
			return buffer.get();
		} catch (BufferUnderflowException e) {
			// should not happen
			throw new IOException(e);
		}
	}

	/**
	 * Read exactly four bytes from the channel an interpret them as big endian.
	 *
	 * @return The integral value of the read integer.
	 * @throws IOException In case reading from the stream fails.
	 */
	public int readInt() throws IOException {
		fill(4);
		try {
			return buffer.getInt();
		} catch (BufferUnderflowException e) {
			// should not happen
			throw new IOException(e);
		}
	}

	/**
	 * Read one or more bytes from the channel into the given byte array.
	 *
	 * @param data The array where the bytes should be stored in.
	 * @return How many bytes where read (number of bytes filled in array).
	 * @throws IOException In case reading fails or EOF occurred.
	 */
	public int readInto(byte[] data) {
		// A request larger than the buffer could never be satisfied by fill.
		Assertions.check(data.length <= capacity);

		// fill may return fewer than data.length bytes when the channel ends first, so the return
		// value tells how much of the array was written.
		int fill = fill(data.length);
		buffer.get(data, 0, fill);
		return fill;
	}

	/**
	 * Buffer, if necessary, so that preferably min bytes are available.
	 *
	 * @param min The number of requested bytes that should be available.
	 * @throws IOException In case reading from the stream fails.
	 * @return The number of available bytes after (maybe) buffering.
	 */
	@SneakyThrows
	private int fill(int min) {
		// case 1: enough bytes available in buffer
		if (buffer.remaining() >= min) {
			return min;
		}

		// case 2: not enough bytes availables and read buffer nearly filled
		// => compact to get more space
		if (buffer.limit() + min >= buffer.capacity()) {
			int oldPosition = buffer.position();
			int oldLimit = buffer.limit();

			buffer.compact();
			buffer.position(0);
			// Restores read mode over the moved bytes. For example, position 10 and limit 14
			// become position 0 and limit 4.
			buffer.limit(oldLimit - oldPosition);
		}

		// case 3: not enough bytes availables => insert bytes from channel
		int read;
		do {
			int oldPosition = buffer.position();
			int oldLimit = buffer.limit();

			// Temporarily opens the region past the limit for writing, then restores the read window
			// widened by the bytes read; -1 at end of stream adds nothing.
			buffer.position(buffer.limit());
			buffer.limit(buffer.capacity());

			// One read may return fewer bytes than requested (pipes and sockets do), so it reads on
			// until min bytes are there; only a stream ending early leaves readByte and readInt an
			// underflow, which is reported as IOException.
			read = channel.read(buffer);

			buffer.position(oldPosition);
			buffer.limit(oldLimit + Math.max(read, 0));
		} while (read != -1 && buffer.remaining() < min);

		// we were not able to get more bytes => trigger eof for higher layers
		if (read == -1 && buffer.remaining() == 0) {
			throw new EOFException();
		}

		return Math.min(min, buffer.limit() - buffer.position());
	}
}
