package bravarix;

import org.jetbrains.annotations.NotNull;

/** One line of a file version: its bytes without the line break, and its key for diffing. */
public final class TextLine {
  private final byte[] content;
  private final LineKey source;

  public TextLine(@NotNull byte[] content, @NotNull LineKey source) {
    this.content = content;
    this.source = source;
  }

  /**
   * Returns the stored array itself, so changes made through it show in this line.
   */
  @NotNull
  public byte[] getContent() {
    return content;
  }

  @NotNull
  public LineKey getSource() {
    return source;
  }
}
