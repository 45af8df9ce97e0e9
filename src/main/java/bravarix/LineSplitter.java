package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Cuts file content into lines at '\n'; the line break is not part of a line. */
class LineSplitter {
  @NotNull
  public List<TextLine> split(@NotNull byte[] bytes, int startOffset) {
    final List<TextLine> lines = new ArrayList<>();
    int start = startOffset;
    // Bytes before startOffset belong to no line. Key offsets stay absolute positions in bytes.
    for (int i = startOffset; i < bytes.length; i++) {
      if (bytes[i] == '\n') {
        lines.add(line(bytes, start, i));
        start = i + 1;
      }
    }
    // A last line without '\n' is kept, and a final '\n' adds no empty line. Example: "a\nb" and
    // "a\nb\n" both give two lines. Empty content gives none.
    if (start < bytes.length) {
      lines.add(line(bytes, start, bytes.length));
    }
    return lines;
  }

  private static TextLine line(byte[] bytes, int start, int end) {
    final byte[] content = Arrays.copyOfRange(bytes, start, end);
    return new TextLine(content, new LineKey(start, content));
  }
}
