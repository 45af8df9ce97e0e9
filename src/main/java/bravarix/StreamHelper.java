/*
 * Reads a stream, opened only when read is called, line by line into a caller's list, decoding it
 * with the options' charset and stopping once the options' byte limit is passed.
 */
package bravarix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.List;

import com.miratra.exec.io.LimitExceededException;
import com.miratra.exec.io.LimitedInputStream;

/** Reads a stream as text lines. */
final class StreamHelper {
  interface StreamSource<E extends Exception> {
    InputStream open() throws E;
  }

  private StreamHelper() {
  }

  /** Fails with LimitExceededException once more than the options' byte limit is read. */
  static <E extends Exception> void read(ReadOptions options, List<String> lines, StreamSource<E> source)
      throws LimitExceededException, E {
    // The limit wraps the raw stream under the decoder, so it counts bytes, not characters;
    // try-with-resources closes every layer even when reading fails.
    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(new LimitedInputStream(source.open(), options.maxBytes), options.charset))) {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        lines.add(line);
      }
    }
    catch (LimitExceededException e) {
      // Rethrown as it is so the caller sees the limit failure itself; lines read before it stay
      // in the list.
      throw e;
    }
    catch (IOException e) {
      // Other I/O failures are wrapped as unchecked.
      throw new UncheckedIOException(e);
    }
  }
}
