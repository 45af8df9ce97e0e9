package bravarix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** How StreamHelper reads text: the charset and the most bytes it reads. */
final class ReadOptions {
  final Charset charset = StandardCharsets.UTF_8;
  /**
   * 64 << 20 = 67,108,864 bytes (64 MiB).
   */
  final long maxBytes = 64L << 20;
}
