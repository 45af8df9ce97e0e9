/*
 * Two static checks on a byte array: the length of a UTF-8 byte order mark at its start, and
 * whether the whole array decodes as UTF-8.
 */
package com.miratra.exec.io;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/** Recognises UTF-8 content: a byte order mark, or bytes that decode strictly as UTF-8. */
public final class Utf8Detector {
	private Utf8Detector() {
	}

	public static int bomLength(byte[] bytes) {
		// Gives 3 when the first three bytes are EF BB BF, else 0, so a caller can skip that many
		// bytes.
		return bytes.length >= 3 && bytes[0] == (byte)0xEF && bytes[1] == (byte)0xBB && bytes[2] == (byte)0xBF ? 3 : 0;
	}

	public static boolean isUtf8(byte[] bytes) {
		// Malformed input raises an exception instead of being replaced, so any invalid sequence
		// gives false; an empty array decodes and gives true.
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
			return true;
		}
		catch (CharacterCodingException e) {
			return false;
		}
	}
}
