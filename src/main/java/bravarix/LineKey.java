package bravarix;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/** The diff key of a line: equal keys mean equal lines. The offset is where the line starts in its blob. */
public final class LineKey {
  private final long offset;
  private final byte[] key;

  public LineKey(long offset, @NotNull byte[] key) {
    this.offset = offset;
    this.key = key;
  }

  @Override
  public boolean equals(Object obj) {
    // Offset is left out of equals and hashCode, so the same text at different places in the blob
    // compares equal.
    return obj instanceof LineKey && Arrays.equals(key, ((LineKey)obj).key);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(key);
  }

  @Override
  public String toString() {
    // UTF-8 decoding here is only for display and does not affect equality.
    return offset + ":" + new String(key, java.nio.charset.StandardCharsets.UTF_8);
  }
}
